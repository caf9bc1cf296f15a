/*
 * Builds a CommandStateStore over SharedPreferences. get() constructs a new store from the
 * provider's current value on every call, and newInstance does the same for a SharedPreferences
 * passed in directly. AppComponent wraps this factory in DoubleCheck, so the graph keeps one
 * store.
 */
package app.ffmpeg.command;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class PreferencesProviderFactory implements Provider<CommandStateStore> {
    private final Provider<SharedPreferences> sharedPreferencesProvider;

    public PreferencesProviderFactory(Provider<SharedPreferences> sharedPreferencesProvider) {
        this.sharedPreferencesProvider = sharedPreferencesProvider;
    }

    public static PreferencesProviderFactory create(Provider<SharedPreferences> sharedPreferencesProvider) {
        return new PreferencesProviderFactory(sharedPreferencesProvider);
    }

    public static CommandStateStore newInstance(SharedPreferences sharedPreferences) {
        return new CommandStateStore(sharedPreferences);
    }

    @Override
    public CommandStateStore get() {
        return newInstance(sharedPreferencesProvider.get());
    }
}
