package com.dranoto.wallpapers.lockscreen;

import android.app.Activity;
import android.content.Intent;

/**
 * Where no app takes the set-as chooser, the system wallpaper picker is the fallback.
 */
public final class LegacyWallpaperHelper {

    /**
     * Below API 9 only: true sends the wallpaper through the chooser instead of WallpaperManager.
     */
    private static boolean attachIntentPreferred = false;

    private LegacyWallpaperHelper() {}

    public static boolean useAttachIntent() {
        return attachIntentPreferred;
    }

    /**
     * Whether the system wallpaper picker (ACTION_SET_WALLPAPER) resolves.
     */
    public static boolean hasFallback() {
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
    }

    public static void runFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
