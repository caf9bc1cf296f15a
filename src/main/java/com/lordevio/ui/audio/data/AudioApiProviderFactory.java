/*
 * Provider that builds an AudioApi on each get() by taking a Retrofit.Builder from its provider
 * and passing it to AudioModule.createApi. A null result fails with a NullPointerException
 * carrying the message shown.
 */
package com.lordevio.ui.audio.data;

import retrofit2.Retrofit;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AudioApiProviderFactory implements Provider<AudioApi> {
    private final AudioModule module;

    private final Provider<Retrofit.Builder> builderProvider;

    public AudioApiProviderFactory(AudioModule module, Provider<Retrofit.Builder> builderProvider) {
        this.module = module;
        this.builderProvider = builderProvider;
    }

    public static AudioApiProviderFactory create(AudioModule module, Provider<Retrofit.Builder> builderProvider) {
        return new AudioApiProviderFactory(module, builderProvider);
    }

    @Override
    public AudioApi get() {
        return Preconditions.checkNotNull(module.createApi(builderProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
