package app.di;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lordevio.core.filter.repository.FilterRepository;

/**
 * Application-wide objects: the context, a main-thread Handler, the one SharedPreferences file
 * every preferences wrapper shares (each keeps apart by its key prefix), and the Gson engine.
 */
public final class AppModule {
    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    public Context provideContext() {
        return application;
    }

    public Handler provideHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public SharedPreferences provideSharedPreferences() {
        return application.getSharedPreferences(application.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public Gson provideGson() {
        return new Gson();
    }

    public FilterRepository provideFilter() {
        return new FilterRepository();
    }
}
