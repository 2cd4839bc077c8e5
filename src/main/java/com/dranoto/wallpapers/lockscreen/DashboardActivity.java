/*
 * Base screen for dashboard activities. Subclasses decide whether the action bar is hidden and
 * whether ads are shown. onCreate either hides the action bar or finds this class's position in
 * the list of activity class names. It then loads a content banner when ads are on and reports the
 * screen's creation to AdLoader. The options menu adds an always-visible share action that starts
 * a share intent; other items go first to MenuActionHandler and then to the superclass.
 */
package com.dranoto.wallpapers.lockscreen;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class DashboardActivity extends AndromoRecyclerActivity {
    private ImageView adImageView;
    /**
     * Position of this class in getActivityClassNames(); -1 means not found, and it stays -1 when
     * the action bar is hidden.
     */
    int activityIndex = -1;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // check if we hide the action bar
        if (shouldHideActionBar()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            if (activityIndex == -1) {
                // compute the index of this activity in the activity list
                String[] activityStrings = getActivityClassNames();
                String currentClass = this.getClass().getName();
                String packagePrefix = this.getPackageName() + ".";
                activityIndex = -1;
                for (int i = 0, m = activityStrings.length; i < m; ++i) {
                    // List entries are relative to the package name: with package "com.example"
                    // and entry "Home", the match is the class "com.example.Home".
                    if (currentClass.equals(packagePrefix + activityStrings[i])) {
                        activityIndex = i;
                        break;
                    }
                }
            }
        }

        if (shouldShowAds()) {
            // show the ads layout and load an ad
            LinearLayout adLayout = findViewById(R.id.contentAdLayout);
            AdLoader.loadBanner(this, adLayout, AdSettings.AdConfig.CONTENT);
        }

        // Called on every creation, whether or not ads are shown.
        AdLoader.onScreenCreated();
    }

    protected abstract boolean shouldHideActionBar();

    protected abstract boolean shouldShowAds();

    @Override
    public boolean onCreateOptionsMenu(Menu aMenu) {
        MenuInflater menuInflater = getMenuInflater();
        if (menuInflater != null) {
            menuInflater.inflate(R.menu.dashboard_options_menu, aMenu);
        }
        // The share item is added in code after the menu resource has been inflated, with its own
        // icon.
        MenuItem item = aMenu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            // set show always
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        return super.onCreateOptionsMenu(aMenu);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adImageView != null) {
            adImageView.setImageDrawable(null);
            adImageView.setBackgroundDrawable(null);
            adImageView = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle events which are related to dashboard pages first
        switch (item.getItemId()) {
            case R.id.share: {
                // start the share intent
                startActivity(WallpaperSupport.createShareIntent(this));
                return true;
            }

        }
        // The superclass sees the item only when MenuActionHandler returns false.
        return MenuActionHandler.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
}
