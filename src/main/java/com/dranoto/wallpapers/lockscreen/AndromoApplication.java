package com.dranoto.wallpapers.lockscreen;

import android.app.Application;

/**
 * The app's Application class, named in the manifest. It keeps itself reachable for code that has
 * no Context of its own, such as FileAssetProvider's error messages.
 */
public class AndromoApplication extends Application {

    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
