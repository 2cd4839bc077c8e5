package com.dranoto.wallpapers.lockscreen;

import android.app.Activity;
import android.content.Intent;

public final class WallpaperSupport {

    /**
     * A switch of the app, like the screens' own shareEnabled: true turns every wallpaper action
     * off.
     */
    private static boolean wallpaperDisabled = false;

    private WallpaperSupport() {}

    public static boolean isDisabled() {
        return wallpaperDisabled;
    }

    /**
     * A chooser that shares the app's name and its store address, made from the package name.
     */
    public static Intent createShareIntent(Activity activity) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + " https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        return Intent.createChooser(shareIntent, activity.getString(R.string.share_using));
    }
}
