/*
 * Supplies the Retrofit.Builder for the predict API. Each get() takes an OkHttpClient and a Gson
 * from their providers and hands them, with the module, to provideBuilder, which calls
 * PredictNetwork.newRetrofitBuilder. PredictApiProviderFactory consumes this builder, so the
 * client and JSON settings chosen here reach the API.
 */
package app.predict.network;

import com.google.gson.Gson;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class PredictBuilderProviderFactory implements Provider<Retrofit.Builder> {
    private final PredictNetwork module;
    private final Provider<OkHttpClient> clientProvider;
    private final Provider<Gson> gsonProvider;

    public PredictBuilderProviderFactory(PredictNetwork module, Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
        this.module = module;
        this.clientProvider = clientProvider;
        this.gsonProvider = gsonProvider;
    }

    public static PredictBuilderProviderFactory create(PredictNetwork module, Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
        return new PredictBuilderProviderFactory(module, clientProvider, gsonProvider);
    }

    public static Retrofit.Builder provideBuilder(PredictNetwork module, OkHttpClient client, Gson gson) {
        return Preconditions.checkNotNull(module.newRetrofitBuilder(client, gson), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Retrofit.Builder get() {
        // The client and Gson are requested anew on each call; whether they are shared objects
        // depends on how their providers are scoped.
        return provideBuilder(module, clientProvider.get(), gsonProvider.get());
    }
}
