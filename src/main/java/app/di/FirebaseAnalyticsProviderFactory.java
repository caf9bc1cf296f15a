/*
 * Produces FirebaseAnalytics from an AnalyticsModule and a Context provider: get() reads the
 * Context and calls provideAnalytics each time, with no caching. The static provideAnalytics takes
 * a Context directly; AppComponent.firebaseAnalytics() calls it with the cached Context. A null
 * result from the module throws NullPointerException.
 */
package app.di;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FirebaseAnalyticsProviderFactory implements Provider<FirebaseAnalytics> {
    private final AnalyticsModule module;

    private final Provider<Context> contextProvider;

    public FirebaseAnalyticsProviderFactory(AnalyticsModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    public static FirebaseAnalyticsProviderFactory create(AnalyticsModule module, Provider<Context> contextProvider) {
        return new FirebaseAnalyticsProviderFactory(module, contextProvider);
    }

    public static FirebaseAnalytics provideAnalytics(AnalyticsModule module, Context context) {
        return Preconditions.checkNotNull(module.provideAnalytics(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public FirebaseAnalytics get() {
        return provideAnalytics(module, contextProvider.get());
    }
}
