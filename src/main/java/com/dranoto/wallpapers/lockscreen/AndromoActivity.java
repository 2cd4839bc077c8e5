package com.dranoto.wallpapers.lockscreen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the content screens. onCreate applies the detail style to the theme and sets no layout:
 * the screen calls prepareLayout() (or setupHeroImage()), which sets its layout through
 * initLayout(), its title and the up arrow.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether ads may be shown for an ad network. No network but "none" is set up in this
     * app, and "none" never shows ads.
     */
    public static class AdHelper {
        public boolean canShowAds(Context context, String adNetwork) {
            return !"none".equals(adNetwork);
        }
    }

    protected abstract String getActivityTitle();

    protected abstract String getScreenName();

    protected abstract boolean isContentAdEnabled();

    protected abstract boolean shouldShowAds();

    public abstract String[] getContentClassNames();

    protected abstract void initLayout();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getTheme().applyStyle(getDetailOverrideStyle(), true);
        super.onCreate(savedInstanceState);
    }

    protected void prepareLayout() {
        initLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * This app has no hero image, so only the layout is prepared.
     */
    protected void setupHeroImage() {
        prepareLayout();
    }

    protected int getDetailOverrideStyle() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * The base screen has no banner of its own; screens with an ad area load theirs.
     */
    public void loadAdBanner() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuActionHandler.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
}
