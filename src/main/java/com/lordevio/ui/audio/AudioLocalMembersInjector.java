/*
 * Writes the given LocalAudioRepository directly into AudioLocalFragment's lateinit repository
 * field.
 */
package com.lordevio.ui.audio;

import com.lordevio.ui.audio.data.LocalAudioRepository;

public final class AudioLocalMembersInjector {
    public static void injectRepository(AudioLocalFragment instance, LocalAudioRepository repository) {
        instance.repository = repository;
    }
}
