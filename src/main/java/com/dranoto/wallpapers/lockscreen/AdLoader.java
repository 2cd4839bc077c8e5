package com.dranoto.wallpapers.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Loads the screens' ads. This app's ad network is "none": no banner is requested, the ad area is
 * hidden, and the interstitial helper is never ready, so every action behind it runs at once.
 */
public final class AdLoader {

    static InterstitialHelperBase interstitialHelper;

    private AdLoader() {}

    /**
     * Requests nothing for the network "none" and hides the ad area, if the screen has one.
     */
    public static void loadBanner(Activity activity, LinearLayout adLayout, AdSettings.AdConfig config) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the helper once, with the shared state that InterstitialHelperBase reads, and
     * registers its audio receiver on the local broadcast manager.
     */
    public static InterstitialHelperBase getInterstitialHelper(Context context) {
        if (interstitialHelper == null) {
            InterstitialHelperBase.appContext = context.getApplicationContext();
            InterstitialHelperBase.broadcastManager = LocalBroadcastManager.getInstance(InterstitialHelperBase.appContext);
            InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
            InterstitialHelperBase.broadcastManager.registerReceiver(InterstitialHelperBase.audioReceiver, new IntentFilter(""));
            interstitialHelper = new NoneInterstitialHelper();
        }
        return interstitialHelper;
    }

    /**
     * Called for every created screen. The network "none" has no interstitial to load ahead.
     */
    public static void onScreenCreated() {
    }

    /**
     * Called once an interstitial is over, shown or not. The network "none" loads no next one.
     */
    public static void onInterstitialFinished() {
    }

    /**
     * The interstitial of the network "none": there is never an ad to show.
     */
    static final class NoneInterstitialHelper extends InterstitialHelperBase {

        @Override
        protected boolean showInterstitial(Activity activity) {
            return false;
        }

        @Override
        protected boolean canShow() {
            return false;
        }

        @Override
        protected boolean isReady() {
            return false;
        }

        @Override
        protected boolean isLoaded() {
            return false;
        }

        @Override
        protected void load() {
        }

        @Override
        protected int getState() {
            return AdConstants.AFTER_CLOSE;
        }
    }
}
