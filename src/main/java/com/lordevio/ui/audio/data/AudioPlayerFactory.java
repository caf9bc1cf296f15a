/*
 * Provider that builds a new AudioPlayer on each get(), wrapping the AudioSource its own provider
 * returns. The null check cannot fail, since a Java new expression never yields null.
 */
package com.lordevio.ui.audio.data;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AudioPlayerFactory implements Provider<AudioPlayer> {
    private final Provider<AudioSource> sourceProvider;

    public AudioPlayerFactory(Provider<AudioSource> sourceProvider) {
        this.sourceProvider = sourceProvider;
    }

    public static AudioPlayerFactory create(Provider<AudioSource> sourceProvider) {
        return new AudioPlayerFactory(sourceProvider);
    }

    @Override
    public AudioPlayer get() {
        return Preconditions.checkNotNull(new AudioPlayer(sourceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
