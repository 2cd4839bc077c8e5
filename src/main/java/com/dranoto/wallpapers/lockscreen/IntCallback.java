package com.dranoto.wallpapers.lockscreen;

/**
 * Hands an int, such as a clicked adapter position, back to its listener.
 */
public interface IntCallback {
    void onColorReady(int value);
}
