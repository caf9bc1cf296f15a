/*
 * Creates RatePreferences through PreferencesModule.providePreferencesRepository, which receives
 * both a Context and SharedPreferences. get() reads both providers and calls the module every
 * time, so any sharing comes from the caller. AppComponent wraps this factory in DoubleCheck and
 * feeds it the cached Context and SharedPreferences. The static method does the same work for
 * callers that already hold both inputs, and turns a null result into a NullPointerException.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordevio.ui.base.data.preferences.RatePreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferencesRepositoryProviderFactory implements Provider<RatePreferences> {
    private final PreferencesModule module;
    private final Provider<Context> contextProvider;
    private final Provider<SharedPreferences> preferencesProvider;

    public PreferencesRepositoryProviderFactory(PreferencesModule module, Provider<Context> contextProvider, Provider<SharedPreferences> preferencesProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.preferencesProvider = preferencesProvider;
    }

    public static RatePreferences providePreferencesRepository(PreferencesModule module, Context context, SharedPreferences preferences) {
        return Preconditions.checkNotNull(module.providePreferencesRepository(context, preferences), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static PreferencesRepositoryProviderFactory create(PreferencesModule module, Provider<Context> contextProvider, Provider<SharedPreferences> preferencesProvider) {
        return new PreferencesRepositoryProviderFactory(module, contextProvider, preferencesProvider);
    }

    @Override
    public RatePreferences get() {
        return providePreferencesRepository(module, contextProvider.get(), preferencesProvider.get());
    }
}
