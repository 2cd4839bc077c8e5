package com.dranoto.wallpapers.lockscreen;

public final class AdSettings {

    /**
     * Where an ad is placed on a screen.
     */
    public enum AdConfig {
        CONTENT
    }

    private AdSettings() {}
}
