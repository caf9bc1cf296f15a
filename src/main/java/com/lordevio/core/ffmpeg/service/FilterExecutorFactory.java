/*
 * Provides a FilterExecutor built from whatever Context the provider yields at get().
 * CommandExecutorFactory takes FilterExecutor providers of this kind, and create lets a component
 * build the factory statically.
 */
package com.lordevio.core.ffmpeg.service;

import android.content.Context;

import javax.inject.Provider;

/**
 * Builds a new FilterExecutor on every get().
 */
public final class FilterExecutorFactory implements Provider<FilterExecutor> {
    private final Provider<Context> contextProvider;

    public FilterExecutorFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static FilterExecutorFactory create(Provider<Context> contextProvider) {
        return new FilterExecutorFactory(contextProvider);
    }

    @Override
    public FilterExecutor get() {
        return new FilterExecutor(contextProvider.get());
    }
}
