/*
 * Builds the analytics client for a context, and an EventTracker over that client and the given
 * FirebasePreferences; each call makes new objects.
 */
package app.di;

import android.content.Context;

import app.analytics.EventTracker;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lordevio.ui.base.data.preferences.FirebasePreferences;

public final class AnalyticsModule {

    public FirebaseAnalytics provideAnalytics(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    public EventTracker provideEventTracker(FirebaseAnalytics analytics, FirebasePreferences preferences) {
        return new EventTracker(analytics, preferences);
    }
}
