/*
 * Provider that creates a new AudioRepository on every get(), over the AudioApi taken from its
 * provider.
 */
package com.lordevio.ui.audio.data;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AudioRepositoryFactory implements Provider<AudioRepository> {
    private final Provider<AudioApi> apiProvider;

    public AudioRepositoryFactory(Provider<AudioApi> apiProvider) {
        this.apiProvider = apiProvider;
    }

    public static AudioRepositoryFactory create(Provider<AudioApi> apiProvider) {
        return new AudioRepositoryFactory(apiProvider);
    }

    @Override
    public AudioRepository get() {
        return Preconditions.checkNotNull(new AudioRepository(apiProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
