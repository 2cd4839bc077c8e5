/*
 * Robolectric tests of the dashboard and the shared pieces around it. They cover the share and
 * home menu actions, and the ad path for the network "none" together with the static state it
 * leaves in InterstitialHelperBase. Other tests cover when showAndThen runs its action for each
 * state, the span count of ColumnGridLayoutManager on tablets and phones, and hiding the action
 * bar. The rest check that a detached recycler drops its adapter, that a preference title may
 * wrap, and Glide's decode format.
 */
package com.dranoto.wallpapers.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** The dashboard's menu, the ads and the shared views. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shareActionSendsTheAppsNameAndAddress() {
        Activity activity = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        // Clicking the share item should start the chooser built by
        // WallpaperSupport.createShareIntent.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The SEND intent travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(app.getString(R.string.app_name)));
        assertTrue(text.endsWith("id=" + app.getPackageName()));
    }

    @Test
    public void homeFinishesTheScreenAndOtherItemsAreLeftToIt() {
        Gallery74906 activity = Robolectric.buildActivity(Gallery74906.class).setup().get();
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The captions item is not the up arrow, so the handler returns false and leaves the
        // screen open.
        assertFalse(MenuActionHandler.handleOptionsItem(activity, new RoboMenuItem(R.id.captions)));
        assertFalse(activity.isFinishing());
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkNoneShowsNoAdsAndLaunchesAtOnceThroughANewHelper() {
        assertFalse(new AndromoActivity.AdHelper().canShowAds(app, "none"));
        // Clearing the cached helper makes getInterstitialHelper build a new one and set the
        // shared static state again.
        AdLoader.interstitialHelper = null;
        Activity activity = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        Intent intent = new Intent(activity, Gallery74906.class);
        Navigator.launch(activity, intent);
        // The same intent object is started at once, since the "none" helper never has an ad
        // ready.
        assertSame(intent, shadowOf(activity).getNextStartedActivity());

        assertSame(app, InterstitialHelperBase.appContext);
        assertSame(LocalBroadcastManager.getInstance(app), InterstitialHelperBase.broadcastManager);
        InterstitialHelperBase.audioWasPlaying = true;
        // A Paused broadcast through the broadcast manager that the helper's receiver was
        // registered on; the receiver is expected to clear audioWasPlaying.
        InterstitialHelperBase.broadcastManager.sendBroadcastSync(new Intent("").putExtra("", "Paused"));
        assertFalse(InterstitialHelperBase.audioWasPlaying);
    }

    @Test
    public void audioReceiverActsOnPausedAfterPlayingOnly() {
        InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        Parcel parcel = Parcel.obtain();
        // An item read from a freshly obtained parcel; it only serves to check by identity that
        // lastAudioItem is left alone.
        AudioItem item = AudioItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        InterstitialHelperBase.lastAudioItem = item;
        InterstitialHelperBase.audioWasPlaying = true;
        // A Paused extra on another action, and then a null intent, must both leave
        // audioWasPlaying true.
        receiver.onReceive(app, new Intent("other").putExtra("", "Paused"));
        receiver.onReceive(app, null);
        assertTrue(InterstitialHelperBase.audioWasPlaying);
        InterstitialHelperBase.audioWasPlaying = false;
        // A Paused broadcast while nothing was playing must not replace lastAudioItem.
        receiver.onReceive(app, new Intent("").putExtra("", "Paused"));
        assertSame(item, InterstitialHelperBase.lastAudioItem);
    }

    /** A helper whose readiness and state the test sets. */
    private static final class FakeHelper extends InterstitialHelperBase {
        final boolean ready;
        final int state;

        FakeHelper(boolean ready, int state) {
            this.ready = ready;
            this.state = state;
        }

        @Override protected boolean showInterstitial(Activity activity) { return ready; }
        @Override protected boolean canShow() { return ready; }
        @Override protected boolean isReady() { return ready; }
        @Override protected boolean isLoaded() { return ready; }
        @Override protected void load() {}
        @Override protected int getState() { return state; }
    }

    private static final class Counter implements Runnable {
        int runs;

        @Override
        public void run() {
            runs++;
        }
    }

    /** How often the action ran after showAndThen, then after a failure, then after a close. */
    private static int[] runs(boolean ready, int state) {
        FakeHelper helper = new FakeHelper(ready, state);
        Counter action = new Counter();
        // showAndThen is expected to return whether the helper is ready.
        assertEquals(ready, helper.showAndThen(action));
        int[] runs = new int[3];
        // The three counts are taken in order, so runs[1] and runs[2] are cumulative: runs[2] of 1
        // means the action ran once in all.
        runs[0] = action.runs;
        helper.onAdFailed();
        runs[1] = action.runs;
        helper.onAdClosed();
        runs[2] = action.runs;
        return runs;
    }

    @Test
    public void showAndThenRunsTheActionOnceWhenTheStateSays() {
        // A helper that is not ready runs the action at once, and neither a failure nor a close
        // runs it again, whatever the state.
        for (int state = AdConstants.BEFORE_SHOW; state <= AdConstants.AFTER_CLOSE_OR_FAILURE; state++) {
            assertEquals(1, runs(false, state)[0]);
            assertEquals(1, runs(false, state)[2]);
        }
        // Ready helpers differ by state. AFTER_SHOW runs the action at once, and AFTER_CLOSE waits
        // for the close and ignores a failure. AFTER_CLOSE_OR_FAILURE runs it on the failure and
        // not again on the close.
        assertEquals(1, runs(true, AdConstants.BEFORE_SHOW)[2]);
        assertEquals(1, runs(true, AdConstants.AFTER_SHOW)[0]);
        int[] afterClose = runs(true, AdConstants.AFTER_CLOSE);
        assertEquals(0, afterClose[1]);
        assertEquals(1, afterClose[2]);
        int[] afterFailure = runs(true, AdConstants.AFTER_CLOSE_OR_FAILURE);
        assertEquals(0, afterFailure[0]);
        assertEquals(1, afterFailure[1]);
        assertEquals(1, afterFailure[2]);
    }

    /**
     * Lays out a bare RecyclerView of the given width and points the manager at it through its
     * recyclerViewRef field, without attaching the manager.
     */
    private static RecyclerView recyclerOfWidth(int width, ColumnGridLayoutManager manager) {
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, width, 100);
        manager.recyclerViewRef = new WeakReference<>(view);
        return view;
    }

    @Test
    @Config(qualifiers = "w1200dp-h800dp-large-mdpi")
    public void tabletSpanCountIsTheOneClosestToTheDisplaySpanWidthOnceLaidOut() {
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(app, 3);
        RecyclerView view = recyclerOfWidth(0, manager);
        view.setLayoutManager(manager);
        // While the view is still 0 px wide, the requested count of 3 is kept.
        assertEquals(3, manager.computeSpanCount(3));
        view.layout(0, 0, 1600, 100);
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        // After a 1600 px layout the count becomes 4, in line with a span of 1200 / 3 = 400 px:
        // 1600 / 400 = 4.
        assertEquals(4, manager.getSpanCount());
        manager.onAttachedToWindow(view);
        assertEquals(4, manager.getSpanCount());
        recyclerOfWidth(1200, manager);
        // A 1200 px view gives 1200 / 400 = 3 spans.
        assertEquals(3, manager.computeSpanCount(3));
    }

    @Test
    public void phoneKeepsTheSpanCount() {
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(app, 3);
        recyclerOfWidth(1600, manager);
        // The default qualifiers are not large, so even a 1600 px view keeps the 3 spans asked
        // for.
        assertEquals(3, manager.computeSpanCount(3));
    }

    /** The dashboard as it would be with shouldHideActionBar() true. */
    public static final class BarlessDashboard extends MainDashboardActivity {
        @Override
        protected boolean shouldHideActionBar() {
            // Only this override differs from MainDashboardActivity.
            return true;
        }
    }

    @Test
    public void dashboardHidesTheBarOnlyWhenAsked() {
        assertFalse(Robolectric.buildActivity(BarlessDashboard.class).setup().get().getSupportActionBar().isShowing());
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapter() {
        Activity activity = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertNotNull(recycler.getAdapter());
        ((ViewGroup) recycler.getParent()).removeView(recycler);
        // Removing the recycler from its parent detaches it, and the DetachingRecyclerView is
        // expected to have dropped its adapter by then.
        assertNull(recycler.getAdapter());
    }

    @Test
    public void customCheckboxPreferenceLetsItsTitleWrap() {
        Activity activity = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        FrameLayout item = new FrameLayout(activity);
        TextView title = new TextView(activity);
        title.setId(android.R.id.title);
        // The title starts as a single line; binding is expected to lift the limit to
        // Integer.MAX_VALUE lines.
        title.setSingleLine(true);
        item.addView(title);
        new CustomCheckboxPreference(activity).onBindViewHolder(PreferenceViewHolder.createInstanceForTests(item));
        assertEquals(Integer.MAX_VALUE, title.getMaxLines());
    }

    @Test
    public void glideFindsTheConfigurationInTheManifest() throws Exception {
        // Glide has no public getter for the format, so the test reads the private field by
        // reflection from the instance that Glide.get builds.
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(Glide.get(app)));
    }
}
