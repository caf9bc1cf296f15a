/*
 * Supplies PredictApi for injection. get() takes a Retrofit.Builder from builderProvider and
 * passes it, with the module, to provideApi, which asks PredictNetwork.createApi for the API. The
 * static create and provideApi let a component build the factory, or call the provision directly,
 * without an instance.
 */
package app.predict.network;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class PredictApiProviderFactory implements Provider<PredictApi> {
    private final PredictNetwork module;
    private final Provider<Retrofit.Builder> builderProvider;

    public PredictApiProviderFactory(PredictNetwork module, Provider<Retrofit.Builder> builderProvider) {
        this.module = module;
        this.builderProvider = builderProvider;
    }

    public static PredictApiProviderFactory create(PredictNetwork module, Provider<Retrofit.Builder> builderProvider) {
        return new PredictApiProviderFactory(module, builderProvider);
    }

    public static PredictApi provideApi(PredictNetwork module, Retrofit.Builder builder) {
        // Dagger's checkNotNull turns a null from createApi into a NullPointerException here,
        // before it reaches an injected field.
        return Preconditions.checkNotNull(module.createApi(builder), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public PredictApi get() {
        return provideApi(module, builderProvider.get());
    }
}
