/*
 * Supplies SharedPreferences from AppModule.provideSharedPreferences each time get() runs, with no
 * caching here. AppComponent wraps it in DoubleCheck, so every preference store in the graph reads
 * one cached instance. A null result throws NullPointerException.
 */
package app.di;

import android.content.SharedPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SharedPreferencesProviderFactory implements Provider<SharedPreferences> {
    private final AppModule module;

    public SharedPreferencesProviderFactory(AppModule module) {
        this.module = module;
    }

    public static SharedPreferencesProviderFactory create(AppModule module) {
        return new SharedPreferencesProviderFactory(module);
    }

    public static SharedPreferences provideSharedPreferences(AppModule module) {
        return Preconditions.checkNotNull(module.provideSharedPreferences(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public SharedPreferences get() {
        return provideSharedPreferences(module);
    }
}
