/*
 * Provides a CommandHandler built from a Context and a CommandExecutor, both taken from their
 * providers when get() runs. CommandServiceMembersInjector accepts such a handler and sets it on
 * CommandIntentService, which is how the service reaches the executor.
 */
package com.lordevio.core.ffmpeg.service;

import android.content.Context;

import javax.inject.Provider;

/**
 * Builds a new CommandHandler on every get(); the component caches it with DoubleCheck.
 */
public final class CommandHandlerFactory implements Provider<CommandHandler> {
    private final Provider<Context> contextProvider;
    private final Provider<CommandExecutor> executorProvider;

    public CommandHandlerFactory(Provider<Context> contextProvider,
                                 Provider<CommandExecutor> executorProvider) {
        this.contextProvider = contextProvider;
        this.executorProvider = executorProvider;
    }

    public static CommandHandlerFactory create(Provider<Context> contextProvider,
                                               Provider<CommandExecutor> executorProvider) {
        return new CommandHandlerFactory(contextProvider, executorProvider);
    }

    @Override
    public CommandHandler get() {
        return new CommandHandler(contextProvider.get(), executorProvider.get());
    }
}
