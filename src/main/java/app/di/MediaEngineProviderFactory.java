package app.di;

import dagger.internal.Preconditions;

import com.google.gson.Gson;

import javax.inject.Provider;

public final class MediaEngineProviderFactory implements Provider<Gson> {
    private final AppModule module;

    public MediaEngineProviderFactory(AppModule module) {
        this.module = module;
    }

    public static MediaEngineProviderFactory create(AppModule module) {
        return new MediaEngineProviderFactory(module);
    }

    /**
     * A null result throws here. Each call asks AppModule again; the component caches one instance
     * through DoubleCheck.
     */
    public static Gson provideEngine(AppModule module) {
        return Preconditions.checkNotNull(module.provideEngine(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Gson get() {
        return provideEngine(module);
    }
}
