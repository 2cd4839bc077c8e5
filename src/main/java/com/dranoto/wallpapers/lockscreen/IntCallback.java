package com.dranoto.wallpapers.lockscreen;

/**
 * Hands a clicked adapter position back to its listener.
 */
public interface IntCallback {
    void onItemClick(int position);
}
