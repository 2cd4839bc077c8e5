/*
 * Base class for interstitial ad helpers that runs a caller's follow-up action at a point chosen
 * by getState(). showAndThen stores the action and runs it immediately when the state is
 * BEFORE_SHOW or AFTER_SHOW, or when isReady() is false. Otherwise the action waits for subclasses
 * to call onAdClosed, which runs it for AFTER_CLOSE or AFTER_CLOSE_OR_FAILURE, or onAdFailed,
 * which runs it only for AFTER_CLOSE_OR_FAILURE. runPendingAction clears the action after it runs,
 * so one stored action runs at most once. The static fields and AudioServiceReceiver hold audio
 * playback state shared by all helpers.
 */
package com.dranoto.wallpapers.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

    static Context appContext;

    static android.support.v4.content.LocalBroadcastManager broadcastManager;

    static boolean audioWasPlaying = false;

    static AudioItem lastAudioItem = null;

    static AudioServiceReceiver audioReceiver = null;

    boolean enabled = true;

    private Runnable pendingAction;

    private void runPendingAction() {
        if (this.pendingAction != null) {
            this.pendingAction.run();
            this.pendingAction = null;
        }
    }

    protected abstract boolean showInterstitial(Activity activity);

    protected abstract boolean canShow();

    protected abstract boolean isReady();

    protected abstract boolean isLoaded();

    protected abstract void load();

    protected abstract int getState();

    public String getIdentifier() {
      return "developer_forgot_about_this_one";
    }

    /**
     * Returns isReady(), so a false result means the action has already run.
     */
    public final boolean showAndThen(Runnable action) {
        this.pendingAction = action;

        if (getState() == AdConstants.BEFORE_SHOW) {
            this.runPendingAction();
            AdLoader.onInterstitialFinished();
        }

        boolean result = this.isReady();
        if (!result || getState() == AdConstants.AFTER_SHOW) {
            this.runPendingAction();
            AdLoader.onInterstitialFinished();
        }


        return result;
    }

    protected final void onAdFailed() {
        if (getState() == AdConstants.AFTER_CLOSE_OR_FAILURE) {
            runPendingAction();
        }

        AdLoader.onInterstitialFinished();
    }

    protected final void onAdClosed() {
        if (getState() == AdConstants.AFTER_CLOSE || getState() == AdConstants.AFTER_CLOSE_OR_FAILURE) {
            runPendingAction();
        }

        AdLoader.onInterstitialFinished();
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                if("".equals(action)) {
                    String playbackState = intent.getStringExtra("");
                    // Only a Paused state that arrives while audioWasPlaying is set records the
                    // parcelable audio item and clears the flag; other states are ignored.
                    switch (AudioPlayback.AudioPlaybackState.valueOf(playbackState)) {
                        case Paused:
                            if (audioWasPlaying) {
                                lastAudioItem = intent.getParcelableExtra("");
                                audioWasPlaying = false;
                            }
                            break;
                    }
                }
            }
        }
    }
}
