/*
 * Builds an EventTracker by handing a FirebaseAnalytics and a FirebasePreferences to
 * AnalyticsModule.provideEventTracker. get() pulls both inputs from their providers on each call
 * and caches nothing, so the tracker is only as shared as those providers make it. The static
 * provideEventTracker accepts ready-made inputs instead, which is how AppComponent.eventTracker()
 * calls it.
 */
package app.di;

import app.analytics.EventTracker;

import com.lordevio.ui.base.data.preferences.FirebasePreferences;
import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EventTrackerProviderFactory implements Provider<EventTracker> {
    private final AnalyticsModule module;
    private final Provider<FirebaseAnalytics> analyticsProvider;
    private final Provider<FirebasePreferences> preferencesHelperProvider;

    public EventTrackerProviderFactory(AnalyticsModule module,
                                       Provider<FirebaseAnalytics> analyticsProvider,
                                       Provider<FirebasePreferences> preferencesHelperProvider) {
        this.module = module;
        this.analyticsProvider = analyticsProvider;
        this.preferencesHelperProvider = preferencesHelperProvider;
    }

    public static EventTrackerProviderFactory create(AnalyticsModule module,
                                                     Provider<FirebaseAnalytics> analyticsProvider,
                                                     Provider<FirebasePreferences> preferencesHelperProvider) {
        return new EventTrackerProviderFactory(module, analyticsProvider, preferencesHelperProvider);
    }

    /**
     * Uses checkNotNull to turn a null tracker from the module into a NullPointerException, so
     * callers never receive null.
     */
    public static EventTracker provideEventTracker(AnalyticsModule module,
                                                FirebaseAnalytics analytics,
                                                FirebasePreferences preferences) {
        return Preconditions.checkNotNull(module.provideEventTracker(analytics, preferences), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public EventTracker get() {
        return provideEventTracker(module, analyticsProvider.get(), preferencesHelperProvider.get());
    }
}
