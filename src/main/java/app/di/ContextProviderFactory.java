/*
 * Supplies the app Context by calling AppModule.provideContext on every get(), with no caching;
 * AppComponent wraps it in DoubleCheck to share one instance. A null result from the module raises
 * NullPointerException.
 */
package app.di;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextProviderFactory implements Provider<Context> {
    private final AppModule module;

    public ContextProviderFactory(AppModule module) {
        this.module = module;
    }

    public static ContextProviderFactory create(AppModule module) {
        return new ContextProviderFactory(module);
    }

    public static Context provideContext(AppModule module) {
        return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Context get() {
        return provideContext(module);
    }
}
