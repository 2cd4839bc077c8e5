package com.dranoto.wallpapers.lockscreen;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts screens behind the interstitial helper, which runs the start when its ad allows.
 */
public final class Navigator {

    private Navigator() {}

    public static void launch(final Activity activity, final Intent intent) {
        AdLoader.getInterstitialHelper(activity).showAndThen(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
