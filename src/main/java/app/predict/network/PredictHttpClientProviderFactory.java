/*
 * Supplies the OkHttpClient for the predict network. get() fetches PredictPreferences and passes
 * them, with the module, to provideHttpClient, which calls PredictNetwork.createClient. The
 * resulting client is what PredictBuilderProviderFactory takes, so the chain runs from preferences
 * to client to Retrofit builder to API.
 */
package app.predict.network;

import com.lordevio.ui.base.data.preferences.PredictPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class PredictHttpClientProviderFactory implements Provider<OkHttpClient> {
    private final PredictNetwork module;
    private final Provider<PredictPreferences> preferencesProvider;

    public PredictHttpClientProviderFactory(PredictNetwork module, Provider<PredictPreferences> preferencesProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
    }

    public static PredictHttpClientProviderFactory create(PredictNetwork module, Provider<PredictPreferences> preferencesProvider) {
        return new PredictHttpClientProviderFactory(module, preferencesProvider);
    }

    public static OkHttpClient provideHttpClient(PredictNetwork module, PredictPreferences preferences) {
        // A null client fails here as a NullPointerException with this message.
        return Preconditions.checkNotNull(module.createClient(preferences), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public OkHttpClient get() {
        return provideHttpClient(module, preferencesProvider.get());
    }
}
