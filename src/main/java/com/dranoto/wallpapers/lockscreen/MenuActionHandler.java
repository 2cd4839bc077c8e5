package com.dranoto.wallpapers.lockscreen;

import android.app.Activity;
import android.view.MenuItem;

/**
 * Menu items and lookups that every screen shares.
 */
public final class MenuActionHandler {

    private MenuActionHandler() {}

    /**
     * The up arrow (android.R.id.home) closes the screen. Other items are left to the caller.
     */
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * The activity's index in its getContentClassNames(), whose entries are class names within
     * the package, or -1 when it is not listed.
     */
    public static int getInitialIndex(AndromoActivity activity) {
        String[] classNames = activity.getContentClassNames();
        String packagePrefix = activity.getPackageName() + ".";
        for (int i = 0; i < classNames.length; i++) {
            if (activity.getClass().getName().equals(packagePrefix + classNames[i])) {
                return i;
            }
        }
        return -1;
    }
}
