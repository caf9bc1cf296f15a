/*
 * Provides a CommandExecutor that pairs an FFmpegExecutor with a FilterExecutor, each taken from
 * its own provider at the moment get() runs. How long each executor lives therefore follows its
 * provider's scope. The static create lets a component build this factory without calling the
 * constructor itself.
 */
package com.lordevio.core.ffmpeg.service;

import javax.inject.Provider;

/**
 * Builds a new CommandExecutor over new executors on every get().
 */
public final class CommandExecutorFactory implements Provider<CommandExecutor> {
    private final Provider<FFmpegExecutor> ffmpegExecutorProvider;
    private final Provider<FilterExecutor> filterExecutorProvider;

    public CommandExecutorFactory(Provider<FFmpegExecutor> ffmpegExecutorProvider,
                                  Provider<FilterExecutor> filterExecutorProvider) {
        this.ffmpegExecutorProvider = ffmpegExecutorProvider;
        this.filterExecutorProvider = filterExecutorProvider;
    }

    public static CommandExecutorFactory create(Provider<FFmpegExecutor> ffmpegExecutorProvider,
                                                Provider<FilterExecutor> filterExecutorProvider) {
        return new CommandExecutorFactory(ffmpegExecutorProvider, filterExecutorProvider);
    }

    @Override
    public CommandExecutor get() {
        return new CommandExecutor(ffmpegExecutorProvider.get(), filterExecutorProvider.get());
    }
}
