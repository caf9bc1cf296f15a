/*
 * Hands out Gson as a javax.inject Provider: get goes through the static provideGson, which asks
 * AppModule and fails with the given message if the module returns null.
 */
package app.di;

import dagger.internal.Preconditions;

import com.google.gson.Gson;

import javax.inject.Provider;

public final class GsonProviderFactory implements Provider<Gson> {
    private final AppModule module;

    public GsonProviderFactory(AppModule module) {
        this.module = module;
    }

    public static GsonProviderFactory create(AppModule module) {
        return new GsonProviderFactory(module);
    }

    public static Gson provideGson(AppModule module) {
        return Preconditions.checkNotNull(module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Gson get() {
        // Nothing is cached here, and AppModule.provideGson builds a new Gson, so each call
        // returns a fresh instance.
        return provideGson(module);
    }
}
