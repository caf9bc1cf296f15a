/*
 * Creates UiPreferences by passing SharedPreferences to PreferencesModule.providePreferencesStore.
 * get() reads the preferences provider and calls the module on each use, without caching.
 * AppComponent wraps this factory in DoubleCheck, which makes the store one shared instance. A
 * null store from the module throws NullPointerException instead of being returned.
 */
package app.di;

import android.content.SharedPreferences;

import com.lordevio.ui.base.data.preferences.UiPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PreferencesStoreProviderFactory implements Provider<UiPreferences> {
    private final PreferencesModule module;
    private final Provider<SharedPreferences> preferencesProvider;

    public PreferencesStoreProviderFactory(PreferencesModule module, Provider<SharedPreferences> preferencesProvider) {
        this.module = module;
        this.preferencesProvider = preferencesProvider;
    }

    public static PreferencesStoreProviderFactory create(PreferencesModule module, Provider<SharedPreferences> preferencesProvider) {
        return new PreferencesStoreProviderFactory(module, preferencesProvider);
    }

    public static UiPreferences providePreferencesStore(PreferencesModule module, SharedPreferences preferences) {
        return Preconditions.checkNotNull(module.providePreferencesStore(preferences), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public UiPreferences get() {
        return providePreferencesStore(module, preferencesProvider.get());
    }
}
