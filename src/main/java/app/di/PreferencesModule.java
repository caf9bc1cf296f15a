/*
 * Builds the rating and UI preference wrappers over the given SharedPreferences; RatePreferences
 * also takes the context.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordevio.ui.base.data.preferences.RatePreferences;
import com.lordevio.ui.base.data.preferences.UiPreferences;

public final class PreferencesModule {

    public RatePreferences providePreferencesRepository(Context context, SharedPreferences preferences) {
        return new RatePreferences(context, preferences);
    }

    public UiPreferences providePreferencesStore(SharedPreferences preferences) {
        return new UiPreferences(preferences);
    }
}
