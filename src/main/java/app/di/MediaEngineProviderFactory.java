package app.di;

import dagger.internal.Preconditions;

import h.d.d.e_2;

import javax.inject.Provider;

public final class MediaEngineProviderFactory implements Provider<e_2> {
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
    public static e_2 provideEngine(AppModule module) {
        return Preconditions.checkNotNull(module.provideEngine(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public e_2 get() {
        return provideEngine(module);
    }
}
