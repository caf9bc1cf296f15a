/*
 * Writes the given AudioRepository directly into AudioRemoteFragment's audioRepository field.
 */
package com.lordevio.ui.audio;

import com.lordevio.ui.audio.data.AudioRepository;

public final class AudioRemoteMembersInjector {
    public static void injectRepository(AudioRemoteFragment instance, AudioRepository repository) {
        instance.audioRepository = repository;
    }
}
