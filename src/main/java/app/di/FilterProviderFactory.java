/*
 * Supplies the FilterRepository through AppModule.provideFilter and calls the module again on each
 * get(). AppComponent wraps this factory in DoubleCheck so one repository is shared, and a null
 * result throws NullPointerException.
 */
package app.di;

import com.lordevio.core.filter.repository.FilterRepository;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FilterProviderFactory implements Provider<FilterRepository> {
    private final AppModule module;

    public FilterProviderFactory(AppModule module) {
        this.module = module;
    }

    public static FilterRepository provideFilter(AppModule module) {
        return Preconditions.checkNotNull(module.provideFilter(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static FilterProviderFactory create(AppModule module) {
        return new FilterProviderFactory(module);
    }

    @Override
    public FilterRepository get() {
        return provideFilter(module);
    }
}
