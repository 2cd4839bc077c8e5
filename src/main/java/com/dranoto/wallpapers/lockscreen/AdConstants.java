package com.dranoto.wallpapers.lockscreen;

/**
 * When InterstitialHelperBase runs its pending action, as returned by getState().
 */
public final class AdConstants {
    public static final int BEFORE_SHOW = 0;
    public static final int AFTER_SHOW = 1;
    public static final int AFTER_CLOSE = 2;
    public static final int AFTER_CLOSE_OR_FAILURE = 3;

    private AdConstants() {}
}
