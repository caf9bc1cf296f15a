/*
 * Provider whose get() asks AudioModule.createClient for an OkHttpClient with a 10 s connect and
 * 20 s read timeout. A null result fails with a NullPointerException.
 */
package com.lordevio.ui.audio.data;

import okhttp3.OkHttpClient;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AudioHttpClientProviderFactory implements Provider<OkHttpClient> {
    private final AudioModule module;

    public AudioHttpClientProviderFactory(AudioModule module) {
        this.module = module;
    }

    public static AudioHttpClientProviderFactory create(AudioModule module) {
        return new AudioHttpClientProviderFactory(module);
    }

    @Override
    public OkHttpClient get() {
        return Preconditions.checkNotNull(module.createClient(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
