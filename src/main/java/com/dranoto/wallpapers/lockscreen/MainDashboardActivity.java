package com.dranoto.wallpapers.lockscreen;

/**
 * The launcher screen: the dashboard of this app's screens, with the share action in the bar.
 */
public class MainDashboardActivity extends DashboardActivity {

    private static final AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    @Override
    protected boolean shouldHideActionBar() {
        return false;
    }

    @Override
    protected boolean shouldShowAds() {
        return adHelper.canShowAds(this, "none");
    }
}
