/*
 * Offers only a static setter; the private constructor prevents instances.
 */
package com.lordevio.core.ffmpeg.service;

/**
 * Sets the @Inject fields of CommandIntentService.
 */
public final class CommandServiceMembersInjector {

    private CommandServiceMembersInjector() {
    }

    public static void injectCommandHandler(CommandIntentService instance, CommandHandler handler) {
        instance.setHandler(handler);
    }
}
