/*
 * Robolectric tests that drive the photo grid activity through its real lifecycle, its context
 * menu and permission callbacks, and query the asset content provider through the application's
 * ContentResolver. Each test gets a freshly set-up activity from the @Before method. Context menu
 * selections are simulated with a group id that picks the action (1 leads to the wallpaper copy, 3
 * to sharing) and an item id that is the photo's position, and the wallpaper flow asks for storage
 * permission with request code 2. The static helpers here are also imported by the viewer tests.
 */
package com.dranoto.wallpapers.lockscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo index, its context menu and the asset provider. */
@RunWith(RobolectricTestRunner.class)
public class PhotoIndexTest {

    /**
     * Asset of position 0. Sharing that position must yield this path, and the provider must
     * report its last segment as the display name.
     */
    static final String ASSET = "Gallery74906/gallery_0/red.jpg";

    private Application app;
    private Gallery74906 activity;

    @Before
    public void startIndex() {
        app = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume, so the recycler is already laid out with its
        // children when a test begins.
        activity = Robolectric.buildActivity(Gallery74906.class).setup().get();
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1. The try-with-resources closes
     * the stream even when reading throws. Tests use it to compare asset bytes with copied or
     * served bytes.
     */
    static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    /** Runs the main looper until the condition holds, while background loads finish. */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Polls at most 500 rounds of 10 ms, about 5 seconds. Each round idles the main looper so
        // that results posted by background loads are delivered before the next check.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more so that a timeout fails the test instead of passing silently.
        assertTrue(condition.call());
    }

    private boolean contextItem(int group, int position) {
        // The item id carries the adapter position and the group id carries the action. The
        // handler's return value is handed back so tests can assert that the selection was
        // consumed.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return activity.onContextItemSelected(item);
    }

    static File wallpaperFile(String name) {
        // Copies are expected in a "Lock Screen Wallpapers" folder under the public Pictures
        // directory. The second copy of a photo is expected as wallpaper1.jpg.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Lock Screen Wallpapers/" + name);
    }

    /** The ACTION_ATTACH_DATA intent inside the chooser that was started last. */
    static Intent startedAttachIntent(android.app.Activity activity) {
        // Takes the oldest started intent that no one has read yet. Callers must first drain
        // starts they don't care about, or they would read the wrong intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_ATTACH_DATA intent as EXTRA_INTENT, which is unwrapped
        // and checked here.
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        return attach;
    }

    @Test
    public void gridShowsEveryThumbnailOnceLoadedWithTheAdAreaHidden() throws Exception {
        final RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertEquals(activity.getString(R.string.Gallery74906_activity_title), activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());
        assertTrue(recycler.getItemDecorationAt(0) instanceof SpacingItemDecoration);
        // One child per entry in the file list means every thumbnail fits on screen without
        // scrolling.
        final int count = app.getResources().getStringArray(R.array.Gallery74906_photo_index_files).length;
        assertEquals(count, recycler.getChildCount());
        waitFor(() -> {
            for (int i = 0; i < count; i++) {
                ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
                // A thumbnail counts as finished only when it has a drawable and its tag, which
                // holds the path still being loaded, has been cleared.
                if (thumbnail.getDrawable() == null || thumbnail.getTag() != null) return false;
            }
            return true;
        });
    }

    @Test
    public void loadedImageIsSetOnlyWhileTheViewStillWaitsForThatPath() throws Exception {
        android.graphics.drawable.BitmapDrawable drawable = new android.graphics.drawable.BitmapDrawable(
                app.getResources(), android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        ImageView recycled = new ImageView(app);
        recycled.setTag("Gallery74906/gallery_0/blue.jpg");
        // onPostExecute is called directly on the main thread without running the background step.
        // A view whose tag now names another path, such as a recycled view, must keep no image.
        new ImageLoadTask(recycled, ASSET).onPostExecute(drawable);
        assertNull(recycled.getDrawable());

        ImageView waiting = new ImageView(app);
        waiting.setTag(ASSET);
        new ImageLoadTask(waiting, ASSET).onPostExecute(drawable);
        assertEquals(drawable, waiting.getDrawable());
        // A match must both set the image and clear the tag, which is what the grid test waits
        // for.
        assertNull(waiting.getTag());
    }

    @Test
    public void tappingAThumbnailOpensTheViewerAtItsIndex() {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.getChildAt(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery74906_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void setAsWallpaperWithoutPermissionAsksForItAndADenialDoesNothing() {
        // Without the permission, the first set-as-wallpaper selection must request it with code 2
        // and report the item as handled.
        assertTrue(contextItem(1, 0));
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Discards the start recorded with the permission request, so the null check below sees
        // only what the denial caused.
        shadowOf(activity).getNextStartedActivity();
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A denial must neither start an activity nor write a file.
        assertFalse(wallpaperFile("wallpaper.jpg").exists());
    }

    @Test
    public void rationaleDialogAsksForThePermissionOnOk() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        contextItem(1, 0);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button click run before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void grantedPermissionCopiesThePhotoAndOffersItToSetAs() throws Exception {
        // Position 1 is chosen before the grant, so the grant callback must finish the pending
        // copy of green.jpg.
        contextItem(1, 1);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});

        File copy = wallpaperFile("wallpaper.jpg");
        assertArrayEquals(read(app.getAssets().open("Gallery74906/gallery_0/green.jpg")), read(new FileInputStream(copy)));
        // After the copy, the file path must go out in a media scanner broadcast and be inserted
        // into MediaStore under the DATA column.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getAbsolutePath(), scan.getData().getPath());
        ContentResolver resolver = app.getContentResolver();
        assertEquals(copy.getAbsolutePath(), shadowOf(resolver).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        Intent attach = startedAttachIntent(activity);
        // Strips the trailing "/<digits>" row id, which comes from the shadow resolver, so only
        // the base images URI is compared.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Uri.parse(attach.getData().toString()
                .replaceAll("/\\d+$", "")));
    }

    @Test
    public void repeatedCopiesGetNumberedNamesAndAKnownFileReusesItsRow() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        contextItem(1, 0);
        // Drains the first attach intent so the later call reads the one from the second copy.
        startedAttachIntent(activity);
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.MediaColumns._ID));
        // A cursor with _ID 42 makes the copied file look known to MediaStore. The attach data
        // must then reuse that row, and the insert count must stay at the single insert from the
        // first copy.
        row.setResults(new Object[][] {{42}});
        shadowOf(app.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        contextItem(1, 0);
        assertTrue(wallpaperFile("wallpaper.jpg").exists());
        assertTrue(wallpaperFile("wallpaper1.jpg").exists());
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42"),
                startedAttachIntent(activity).getData());
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void withoutAChooserTheSystemPickerRunsWhenItResolves() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checking on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so the chooser can't launch. The added ResolveInfo lets
        // ACTION_SET_WALLPAPER resolve instead.
        shadowOf(app).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        contextItem(1, 0);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutAChooserOrPickerTheAssetBecomesTheWallpaperAndOneToastFollows() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app).checkActivities(true);
        // A wallpaper change broadcast before any wallpaper has been set must show no toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        contextItem(1, 0);
        // With neither chooser nor picker resolvable, the asset is expected to be set directly as
        // the system wallpaper.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Two change broadcasts after the set must produce exactly one success toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheAssetThroughTheAssetProvider() {
        assertTrue(contextItem(3, 0));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // Shared images go out as image/jpeg under the FileAssetProvider authority, with the asset
        // path as the URI path.
        assertEquals(Uri.parse("content://com.dranoto.wallpapers.lockscreen.provider.FileAssetProvider/" + ASSET),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void assetProviderGivesNameSizeTypeAndBytes() throws Exception {
        Uri uri = Uri.parse("content://com.dranoto.wallpapers.lockscreen.provider.FileAssetProvider/" + ASSET);
        byte[] asset = read(app.getAssets().open(ASSET));
        // The query must expose display name, size and MIME type, and the size must equal the
        // asset's byte count.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("red.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        }
        try (AssetFileDescriptor fd = app.getContentResolver().openAssetFileDescriptor(uri, "r")) {
            assertArrayEquals(asset, read(fd.createInputStream()));
        }
    }

    @Test
    public void assetProviderReportsAMissingAssetWithoutSize() throws Exception {
        Uri uri = Uri.parse("content://com.dranoto.wallpapers.lockscreen.provider.FileAssetProvider/missing.jpg");
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            // A missing asset still yields a cursor, but one without a SIZE column, so
            // getColumnIndex returns -1.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        }
        try {
            app.getContentResolver().openAssetFileDescriptor(uri, "r");
            fail();
        } catch (FileNotFoundException e) {
            // Opening the missing asset must throw FileNotFoundException with the
            // unable_to_open_file text formatted with the URI.
            assertEquals(app.getString(R.string.unable_to_open_file, uri), e.getMessage());
        }
    }
}
