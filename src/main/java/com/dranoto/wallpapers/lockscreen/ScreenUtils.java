/*
 * Answers two display questions from a Context's resources: whether the screen counts as a tablet,
 * and the display width in pixels.
 */
package com.dranoto.wallpapers.lockscreen;

import android.content.Context;
import android.content.res.Configuration;

public final class ScreenUtils {

    private ScreenUtils() {}

    /**
     * A large or extra large screen counts as a tablet.
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits; the size constants rise from small to extra large, so
        // >= LARGE also covers extra large, while undefined (0) counts as not a tablet.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
