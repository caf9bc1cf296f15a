/*
 * Builds a PricesRepository from four injected parts: a Context, the PredictApi,
 * PredictPreferences and AppConfig. get() resolves the providers in that order and passes the
 * values to newInstance, which calls the constructor directly. Unlike the network factories there
 * is no module and no null check, since a constructor cannot return null. The static create and
 * newInstance let a component build the factory or the repository without calling get().
 */
package app.predict.network;

import android.content.Context;

import app.common.android.config.AppConfig;
import com.lordevio.ui.base.data.preferences.PredictPreferences;

import javax.inject.Provider;

public final class PricesRepositoryFactory implements Provider<PricesRepository> {
    private final Provider<Context> contextProvider;
    private final Provider<PredictApi> apiProvider;
    private final Provider<PredictPreferences> preferencesProvider;
    private final Provider<AppConfig> configProvider;

    public PricesRepositoryFactory(Provider<Context> contextProvider, Provider<PredictApi> apiProvider,
                                   Provider<PredictPreferences> preferencesProvider, Provider<AppConfig> configProvider) {
        this.contextProvider = contextProvider;
        this.apiProvider = apiProvider;
        this.preferencesProvider = preferencesProvider;
        this.configProvider = configProvider;
    }

    public static PricesRepositoryFactory create(Provider<Context> contextProvider, Provider<PredictApi> apiProvider,
                                                 Provider<PredictPreferences> preferencesProvider, Provider<AppConfig> configProvider) {
        return new PricesRepositoryFactory(contextProvider, apiProvider, preferencesProvider, configProvider);
    }

    public static PricesRepository newInstance(Context context, PredictApi api, PredictPreferences preferences, AppConfig config) {
        return new PricesRepository(context, api, preferences, config);
    }

    @Override
    public PricesRepository get() {
        // Each call makes a new repository; any sharing comes from how a component wraps this
        // provider.
        return newInstance(contextProvider.get(), apiProvider.get(), preferencesProvider.get(), configProvider.get());
    }
}
