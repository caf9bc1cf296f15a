/*
 * Supplies LocalAudioRepository instances through the javax.inject Provider interface. Each get()
 * call reads a Context from the wrapped provider and builds a new repository, so nothing is cached
 * between calls; create() is a static shortcut to the constructor.
 */
package com.lordevio.ui.audio.data;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocalAudioRepositoryFactory implements Provider<LocalAudioRepository> {
    private final Provider<Context> contextProvider;

    public LocalAudioRepositoryFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static LocalAudioRepositoryFactory create(Provider<Context> contextProvider) {
        return new LocalAudioRepositoryFactory(contextProvider);
    }

    @Override
    public LocalAudioRepository get() {
        return Preconditions.checkNotNull(new LocalAudioRepository(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
