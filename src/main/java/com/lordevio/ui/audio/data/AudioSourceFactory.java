/*
 * Provider that creates an AudioSource on every get() from a Gson and a SharedPreferences taken
 * from two providers. AudioPlayerFactory takes a provider of this type. The checkNotNull around a
 * constructor call never throws, since a Java new expression cannot yield null.
 */
package com.lordevio.ui.audio.data;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AudioSourceFactory implements Provider<AudioSource> {
    private final Provider<Gson> gsonProvider;

    private final Provider<SharedPreferences> preferencesProvider;

    public AudioSourceFactory(Provider<Gson> gsonProvider, Provider<SharedPreferences> preferencesProvider) {
        this.gsonProvider = gsonProvider;
        this.preferencesProvider = preferencesProvider;
    }

    public static AudioSourceFactory create(Provider<Gson> gsonProvider, Provider<SharedPreferences> preferencesProvider) {
        return new AudioSourceFactory(gsonProvider, preferencesProvider);
    }

    @Override
    public AudioSource get() {
        return Preconditions.checkNotNull(new AudioSource(gsonProvider.get(), preferencesProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }
}
