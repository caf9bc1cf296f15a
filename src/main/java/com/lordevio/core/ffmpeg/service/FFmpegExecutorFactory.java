/*
 * Provides an FFmpegExecutor built from whatever Context the provider yields at get().
 * CommandExecutorFactory takes FFmpegExecutor providers of this kind, and create lets a component
 * build the factory statically.
 */
package com.lordevio.core.ffmpeg.service;

import android.content.Context;

import javax.inject.Provider;

/**
 * Builds a new FFmpegExecutor on every get().
 */
public final class FFmpegExecutorFactory implements Provider<FFmpegExecutor> {
    private final Provider<Context> contextProvider;

    public FFmpegExecutorFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static FFmpegExecutorFactory create(Provider<Context> contextProvider) {
        return new FFmpegExecutorFactory(contextProvider);
    }

    @Override
    public FFmpegExecutor get() {
        return new FFmpegExecutor(contextProvider.get());
    }
}
