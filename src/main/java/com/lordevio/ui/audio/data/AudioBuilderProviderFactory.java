/*
 * Provider for the Retrofit.Builder that AudioApiProviderFactory consumes. Each get() pulls an
 * OkHttpClient and a Gson from their providers and passes both to AudioModule.newRetrofitBuilder.
 * Nothing is cached here, and a null builder fails with a NullPointerException.
 */
package com.lordevio.ui.audio.data;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AudioBuilderProviderFactory implements Provider<Retrofit.Builder> {
    private final AudioModule module;

    private final Provider<OkHttpClient> clientProvider;

    private final Provider<Gson> gsonProvider;

    public AudioBuilderProviderFactory(AudioModule module, Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
        this.module = module;
        this.clientProvider = clientProvider;
        this.gsonProvider = gsonProvider;
    }

    public static AudioBuilderProviderFactory create(AudioModule module, Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
        return new AudioBuilderProviderFactory(module, clientProvider, gsonProvider);
    }

    @Override
    public Retrofit.Builder get() {
        return Preconditions.checkNotNull(module.newRetrofitBuilder(clientProvider.get(), gsonProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
