package com.dranoto.wallpapers.lockscreen;

public final class AudioPlayback {

    /**
     * Playback states carried by name in the audio service's broadcasts.
     */
    public enum AudioPlaybackState {
        Paused
    }

    private AudioPlayback() {}
}
