/*
 * Supplies the Handler from AppModule.provideHandler on each get(), without caching here.
 * AppComponent wraps it in DoubleCheck so the graph shares one Handler, and a null result throws
 * NullPointerException.
 */
package app.di;

import android.os.Handler;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HandlerProviderFactory implements Provider<Handler> {
    private final AppModule module;

    public HandlerProviderFactory(AppModule module) {
        this.module = module;
    }

    public static HandlerProviderFactory create(AppModule module) {
        return new HandlerProviderFactory(module);
    }

    public static Handler provideHandler(AppModule module) {
        return Preconditions.checkNotNull(module.provideHandler(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Handler get() {
        return provideHandler(module);
    }
}
