/*
 * Robolectric tests for the full-screen photo viewer activity, which is launched with an optional
 * "index_position" extra, and measurement tests for AspectRatioImageView. Pages are inspected
 * through the pager adapter's map of weak fragment references, so only pages the pager still holds
 * have views to check. Copy, share and permission checks reuse the PhotoIndexTest helpers for
 * reading streams, polling the looper and unwrapping the attach chooser. Each test builds its own
 * activity through start.
 */
package com.dranoto.wallpapers.lockscreen;

import static com.dranoto.wallpapers.lockscreen.PhotoIndexTest.read;
import static com.dranoto.wallpapers.lockscreen.PhotoIndexTest.startedAttachIntent;
import static com.dranoto.wallpapers.lockscreen.PhotoIndexTest.waitFor;
import static com.dranoto.wallpapers.lockscreen.PhotoIndexTest.wallpaperFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    /**
     * JUnit makes a new instance for each test, so this field initializer runs once per test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<Gallery74906_Content> start(int index) {
        Intent intent = new Intent(app, Gallery74906_Content.class);
        // Passing -1 leaves the extra out, which tests the default first page.
        if (index != -1) intent.putExtra("index_position", index);
        return Robolectric.buildActivity(Gallery74906_Content.class, intent).setup();
    }

    private static View page(Gallery74906_Content activity, int index) {
        // Null when the position has no fragment entry or its fragment has been collected;
        // otherwise the fragment's view.
        WeakReference<Fragment> fragment = activity.pagerAdapter.fragmentsByPosition.get(index);
        return fragment == null || fragment.get() == null ? null : fragment.get().getView();
    }

    private static int captionVisibility(Gallery74906_Content activity, int index) {
        View page = page(activity, index);
        // Title and caption must always share one visibility, so the helper checks that and
        // returns the title's.
        assertEquals(page.findViewById(R.id.photo_title).getVisibility(),
                page.findViewById(R.id.photo_caption).getVisibility());
        return page.findViewById(R.id.photo_title).getVisibility();
    }

    @Test
    public void pagesShowPhotoTitleAndCaptionFromTheGivenIndex() throws Exception {
        final Gallery74906_Content activity = start(2).get();
        assertEquals(2, activity.pager.getCurrentItem());
        View page = page(activity, 2);
        assertEquals("Blue", ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.Gallery74906_photo_captions)[2],
                ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        final AspectRatioImageView photo = page.findViewById(R.id.photo);
        // The photo loads in the background, so the test polls until it has a drawable.
        waitFor(() -> photo.getDrawable() != null);
        assertEquals(R.style.DetailOverrides_PinnedNoImage, activity.getDetailOverrideStyle());

        activity.pager.showPage(0, false);
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals("Red", ((TextView) page(activity, 0).findViewById(R.id.photo_title)).getText().toString());
        // Page 3 lies outside the pages kept around page 0 and must have no live view.
        assertNull(page(activity, 3));
        // Without the extra the viewer opens at page 0.
        assertEquals(0, start(-1).get().pager.getCurrentItem());
    }

    @Test
    public void captionsToggleOnEveryLivePageAndSurviveRecreation() {
        ActivityController<Gallery74906_Content> controller = start(1);
        Gallery74906_Content activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.captions);
        // Starting at 1, pages 0 to 2 are live, and one toggle must hide the captions on all of
        // them.
        for (int i = 0; i <= 2; i++) assertEquals(View.GONE, captionVisibility(activity, i));
        shadowOf(activity).clickMenuItem(R.id.captions);
        for (int i = 0; i <= 2; i++) assertEquals(View.VISIBLE, captionVisibility(activity, i));

        shadowOf(activity).clickMenuItem(R.id.captions);
        // Hides captions again, then recreates the activity. The hidden state must survive
        // recreation and also apply to page 3, which is built afterwards.
        activity = controller.recreate().get();
        for (int i = 0; i <= 2; i++) assertEquals(View.GONE, captionVisibility(activity, i));
        activity.pager.showPage(3, false);
        assertEquals(View.GONE, captionVisibility(activity, 3));
    }

    @Test
    public void setAsWallpaperCopiesTheCurrentPhotoFromOptionsAndContextMenu() throws Exception {
        Gallery74906_Content activity = start(3).get();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // Without the permission, the options item must request it with code 2. The next line
        // discards the start recorded with that request.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivity();

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        startedAttachIntent(activity);
        // Index 3 must copy orange.jpg.
        assertArrayEquals(read(app.getAssets().open("Gallery74906/gallery_0/orange.jpg")),
                read(new FileInputStream(wallpaperFile("wallpaper.jpg"))));

        assertTrue(page(activity, 3).findViewById(R.id.photo).performLongClick());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A long press on the photo opens a two-item dialog. Item 0 repeats set-as-wallpaper,
        // which makes the numbered second copy.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        startedAttachIntent(activity);
        assertTrue(wallpaperFile("wallpaper1.jpg").exists());
    }

    @Test
    public void shareCopiesThePhotoAndGrantsReadingItThroughTheFileProvider() throws Exception {
        Gallery74906_Content activity = start(1).get();
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The shared file's URI must carry a read grant, and its name must be digits followed by
        // .jpg.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.dranoto.wallpapers.lockscreen.provider", stream.getAuthority());
        assertTrue(stream.getLastPathSegment().matches("\\d+\\.jpg"));
        // Position 1 must share green.jpg.
        assertArrayEquals(read(app.getAssets().open("Gallery74906/gallery_0/green.jpg")),
                read(app.getContentResolver().openInputStream(stream)));
        File files = activity.getFilesDir();
        // The directory is emptied first because File.delete fails on a non-empty directory. A
        // plain file is then put in its place so the next copy can't be written, and sharing must
        // start nothing.
        for (File file : files.listFiles()) file.delete();
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(activity).clickMenuItem(R.id.share);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static int[] measure(String adjust, int drawableWidth, int drawableHeight, int widthSpec, int heightSpec) {
        // The GradientDrawable's size becomes its intrinsic size, which gives the view the ratio
        // to follow.
        AspectRatioImageView view = new AspectRatioImageView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.adjust, adjust).build());
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(drawableWidth, drawableHeight);
        view.setImageDrawable(drawable);
        view.measure(widthSpec, heightSpec);
        return new int[] {view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    @Test
    public void aspectRatioImageViewFollowsTheDrawable() {
        int wide = MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY);
        int free = MeasureSpec.makeMeasureSpec(5000, MeasureSpec.AT_MOST);
        // Example: width is fixed at 1080 with a 1920x1080 drawable, so the height is 1080 × 1080
        // / 1920 = 607.5, expected as 608, which means it is rounded rather than truncated.
        assertArrayEquals(new int[] {1080, 608}, measure("height", 1920, 1080, wide, free));
        assertArrayEquals(new int[] {400, 300},
                measure("width", 400, 300, free, MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY)));
        // Both sides are adjustable within 800x300, so the 300 height limit applies and the width
        // follows at 400.
        assertArrayEquals(new int[] {400, 300}, measure("height|width", 400, 300,
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY)));
    }

    @Test
    public void aspectRatioImageViewIsCappedByItsAncestor() {
        FrameLayout ancestor = new FrameLayout(app);
        ancestor.setId(android.R.id.content);
        // The ancestor is never measured here, and its 1000 width is set only through layout
        // params.
        ancestor.setLayoutParams(new FrameLayout.LayoutParams(1000, 2000));
        FrameLayout parent = new FrameLayout(app);
        ancestor.addView(parent);
        AspectRatioImageView view = new AspectRatioImageView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adjust, "height|width").addAttribute(R.attr.widthRatio, "0.5")
                .addAttribute(R.attr.parentViewId, "@android:id/content").build());
        parent.addView(view);
        view.setPadding(20, 0, 0, 0);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setSize(400, 300);
        view.setImageDrawable(drawable);
        int spec = MeasureSpec.makeMeasureSpec(2020, MeasureSpec.EXACTLY);
        // Example: 1000 × widthRatio 0.5 caps the width at 500. Taking away the 20 left padding
        // leaves 480, and 480 × 300 / 400 = 360 is the height.
        view.measure(spec, spec);
        assertEquals(500, view.getMeasuredWidth());
        assertEquals(360, view.getMeasuredHeight());
        AspectRatioImageView unmatched = new AspectRatioImageView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adjust, "height|width").addAttribute(R.attr.widthRatio, "0.5")
                .addAttribute(R.attr.parentViewId, "@android:id/list").build());
        unmatched.setImageDrawable(drawable);
        // The view becomes a plain activity's content, so no ancestor has the list id, no cap
        // applies, and the exact 2020 spec stands.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(unmatched);
        unmatched.measure(spec, spec);
        assertEquals(2020, unmatched.getMeasuredWidth());
    }
}
