/*
 * Full-screen swipeable viewer for a fixed set of images bundled as assets; their file names,
 * titles and captions come from three parallel string-array resources. PhotoPagerAdapter builds
 * one PhotoViewerFragment per file entry and keeps weak references to them, so that page callbacks
 * and the captions menu item can push the shared captionsVisible flag into live fragments. Setting
 * a wallpaper starts in requestStoragePermission and continues in setWallpaperFromAssets, which
 * either copies the asset into the public Pictures folder, resolves a MediaStore URI and offers an
 * attach-data chooser, or streams the asset straight to WallpaperManager. Sharing copies the asset
 * into app-private storage and sends it as a content URI. A wallpaper-changed receiver is
 * registered in onCreate and unregistered in onDestroy, and it shows a toast after a direct stream
 * set.
 */
package com.dranoto.wallpapers.lockscreen;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery74906_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * The pager widget which handles animation and allows swiping horizontally to access previous
     * and next photos.
     */
    PhotoViewPager pager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    PhotoPagerAdapter pagerAdapter;

    int startIndex = -1;

    /**
     * Static, so one helper is shared by every instance of this activity; shouldShowAds asks it
     * whether ads may appear.
     */
    private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

    /**
     * Set to 2 before the rationale dialog uses it; onRequestPermissionsResult only handles case
     * 2, and the direct request passes a literal 2, so all three values must stay equal.
     */
    private int permissionRequestCode;

    /**
     * When true, onCreate opens the page named by the "index_position" intent extra instead of the
     * first page.
     */
    private boolean restoreIndexEnabled = true;

    /**
     * Read once when the activity is constructed; it gates the wallpaper menu entries and both
     * wallpaper code paths.
     */
    private boolean wallpaperSupported = !WallpaperSupport.isDisabled();

    /**
     * Gates the share entries in both menus and the building of the share intent.
     */
    private boolean shareSupported = true;

    /**
     * When false, the captions menu item is removed; it is also the caption visibility used when
     * there is no saved state.
     */
    private boolean captionsEnabled = true;

    /**
     * Final so that the same instance registered in onCreate is the one unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperSetReceiver = new WallpaperSetReceiver();

    /**
     * Reacts to wallpaper-changed broadcasts. It shows a toast only while wallpaperPending is set,
     * which happens only on the direct WallpaperManager.setStream paths. Changes made through the
     * chooser, or by other apps, produce no toast.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Gallery74906_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared after one toast, so a later wallpaper change made elsewhere is not
                // reported as this one.
                Gallery74906_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Saved in onSaveInstanceState and read in both onCreate and onRestoreInstanceState, with true
     * as the default when the key is missing.
     */
    private static final String BUNDLE_KEY_CAPTION_STATE = "CaptionState";

    private boolean wallpaperPending = false;

    /**
     * Field initializers run in source order, so captionsEnabled already holds true here; onCreate
     * overwrites this value anyway.
     */
    private boolean captionsVisible = this.captionsEnabled;

    /**
     * Assigned in onCreate before the adapter is created, so fragments made by getItem receive the
     * shared loader.
     */
    private ImageLoader imageLoader = null;

    private Uri copyToPicturesDir(int index, boolean isWallpaper) {
        String fileName = "";
        String photoPath = this.getPhotoPath(index);
        if (photoPath != "") {
            Uri fromFileUri = Uri.parse(photoPath);
            if (fromFileUri != null) {
                String lastPath = fromFileUri.getLastPathSegment();
                String fileNameBase = lastPath;
                String fileExt = lastPath.substring(lastPath.lastIndexOf("."));
                // Wallpaper copies are renamed to "wallpaper" plus the asset's extension; other
                // copies keep the asset's own file name.
                if (isWallpaper) {
                   if (lastPath == null || "".equals(lastPath)) {
                       fileNameBase = "wallpaper";
                       fileExt = ".jpg";
                   }
                    else {
                       fileExt = lastPath.substring(lastPath.lastIndexOf("."));
                       fileNameBase = "wallpaper";
                   }
                } else {
                    if (lastPath == null || "".equals(lastPath)) {
                        fileNameBase = "image";
                        fileExt = ".jpg";
                    }
                }
                String directoryName = "Lock Screen Wallpapers";

                File pictureDir = null;
                // Both branches end at <external storage>/Pictures/Lock Screen Wallpapers. API 8
                // and later ask the platform for the public pictures folder, and older releases
                // build the same path by hand.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator +
                                    directoryName);
                } else {
                    pictureDir = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" + File.separator +
                            directoryName);
                }

                // Create the storage directory if it does not exist
                if (!pictureDir.exists()) {
                    // mkdirs also creates any missing parent folders.
                    pictureDir.mkdirs();
                }

                String pictureDirPath = pictureDir.getAbsolutePath();

                if (pictureDirPath != null) {
                    fileName = uniqueFileUri(pictureDirPath, fileNameBase, fileExt);
                    if (fileName != null) {
                        Uri uri = Uri.parse(fileName);
                        File publicFile = null;
                        if (uri != null) {
                            publicFile = new File(uri.getPath());
                            if (publicFile != null) {
                                try {
                                    Resources rsrc = this.getResources();
                                    // AssetManager.openFd throws for assets stored compressed in
                                    // the APK; that IOException ends up in the catch below.
                                    AssetFileDescriptor assetFd = rsrc.getAssets().openFd(photoPath);
                                    Gallery74906_Content.copyAssetToFile(assetFd, publicFile);

                                    // The scan runs asynchronously, so the MediaStore row may not
                                    // exist yet when getMediaUriForFile queries; that method then
                                    // inserts a row itself.
                                    Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                                    sendBroadcast(scanFileIntent);
                                } catch (IOException e) {
                                    // Log the error, and drop any partial copy so that no
                                    // MediaStore row is made for it
                                    e.printStackTrace();
                                    publicFile.delete();
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        // The URI is returned even after a failed copy. Because the partial file
                        // was deleted, getMediaUriForFile then finds no row and no file and
                        // returns null, so attachImageAsWallpaper stops.
                        return uri;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Looks up the image row whose DATA column equals the file's absolute path and builds
     * EXTERNAL_CONTENT_URI/<_id> from it. When there is no row but the file exists, it inserts a
     * row holding only DATA and returns the new URI. It returns null when there is neither a row
     * nor a file. The cursor is closed on both branches.
     */
    private static Uri getMediaUriForFile(Context context, File inFile) {
        Uri imageUri = null;
        String filePath = inFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                         MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                         new String[] { MediaStore.Images.Media._ID },
                         MediaStore.Images.Media.DATA + "=? ",
                         new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.
                getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            imageUri = Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(id));
        } else {
            if (inFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                imageUri = context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return imageUri;
    }

    private static String uniqueFileUri(String directoryPath, String fileNameBase, String fileExt) {
        String fileName = fileNameBase + fileExt;
        File file = new File(directoryPath, fileName);

        int i = 0;
        while (file.exists()) {
            i++;
            fileName = fileNameBase + Integer.toString(i) + fileExt;
            file = new File(directoryPath, fileName);
        }

        return "file://" + directoryPath + File.separator + fileName;
    }

    @Override
    protected final void initLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected final String getActivityTitle() {
        return this.getString(R.string.Gallery74906_activity_title);
    }

    @Override
    public final String[] getContentClassNames() {
        return this.getResources().getStringArray(
                R.array.activity_000_classes);
    }

    /**
     * Indexes outside 0..count-1 are ignored, for example position + 1 on the last page.
     * instantiateItem returns the fragment the adapter already holds for that position, or creates
     * it through getItem, and the override below records it in fragmentsByPosition.
     */
    private void updateFragmentCaptions(int index, boolean captionsVisible, boolean animate) {
        if (index >= 0 && index < this.pagerAdapter.getCount()) {
            PhotoViewerFragment f = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, index);
            if (f != null) {
                f.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    /**
     * Keep the captions of the visible pages in sync while scrolling.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.updateFragmentCaptions(position, this.captionsVisible, false);
        // While dragging, position is the left page and position + 1 the page coming in from the
        // right, so both are partly on screen and both need the current flag.
        this.updateFragmentCaptions(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        this.pager.activeView = null;
        this.updateFragmentCaptions(position, this.captionsVisible, false);
    }

    @Override
    protected final boolean isContentAdEnabled() {
        return true;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. Closing the BufferedOutputStream in
     * finally flushes the last partly filled buffer; without that close the file would be
     * truncated. IOExceptions are logged and rethrown, so copyToPicturesDir can delete the partial
     * file.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File pictureFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];
            int length = 0;

            inputStream = new BufferedInputStream(asset.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(pictureFile));

            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
        } catch (IOException e) {
            // Log the error
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException e) {
                // Log the error
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * OK and Cancel share one listener, so the listener must check which == BUTTON_POSITIVE to
     * tell them apart.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener okListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, okListener)
                .create()
                .show();
    }

    /**
     * Copies the asset into getFilesDir() under the current time in milliseconds plus the asset's
     * extension, for example "<millis>.png". FileProviderWrapper then turns that file into a
     * content URI under the authority "<package>.provider", and the receiving app reads it through
     * the granted read permission. Returns null when sharing is off, the index has no path, or any
     * step throws.
     */
    private Intent buildShareIntent(int index) {
        Intent shareIntent = null;
        if (this.shareSupported) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String photoPath = this.getPhotoPath(index);
            if (photoPath != "") {
                String fileExt = photoPath.substring(photoPath.lastIndexOf("."));
                String tempFileName = System.currentTimeMillis() + fileExt;

                File tempFile = new File(getFilesDir(), tempFileName);
                try (InputStream inputStream = getAssets().open(photoPath);
                        FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                    byte[] buf = new byte[1024];
                    int len = 0;
                    while (true) {
                        len = inputStream.read(buf, 0, buf.length);
                        // read returns -1 at the end of the stream; the <= 0 test also stops on a
                        // zero-length read.
                        if (len <= 0) {
                            break;
                        }

                        fileOutputStream.write(buf, 0, len);
                    }
                    // Closing here gets every byte onto disk before the URI is handed out;
                    // try-with-resources closes both streams again on exit.
                    fileOutputStream.close();
                    inputStream.close();

                    Uri contentUri = FileProviderWrapper.getUriForFile(getApplicationContext(),
                            getPackageName() + ".provider", tempFile);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                } catch (Exception e) {
                    shareIntent = null;
                }
            } else {
                shareIntent = null;
            }
         }

         return shareIntent;
    }

    /**
     * Wraps the send intent in a chooser titled share_using. Returns null when sharing is off or
     * buildShareIntent failed, and both callers check for null before calling startActivity.
     */
    private Intent createShareChooser(int index) {

        Intent shareIntent = null;
        if (this.shareSupported) {
            shareIntent = this.buildShareIntent(index);
            if (shareIntent != null) {
                String shareChooserTitle = this.getString(R.string.share_using);
                shareIntent = Intent.createChooser(shareIntent, shareChooserTitle);
            }
        }

        return shareIntent;
    }

    /**
     * Maps a pager index to an asset path relative to the assets root. For example, if entry 0 is
     * "a.jpg", index 0 gives "Gallery74906/gallery_0/a.jpg". An out-of-range index gives "".
     */
    private String getPhotoPath(int index) {
        String photoPath = "";
        Resources rsrc = this.getResources();
        String[] imageFiles = rsrc.getStringArray(R.array.Gallery74906_photo_files);
        if (index >= 0 && index < imageFiles.length && imageFiles[index] != "") {
            photoPath = "Gallery74906/gallery_0/" + imageFiles[index];
        }

        return photoPath;
    }

    /**
     * From Gingerbread on, or when LegacyWallpaperHelper.useAttachIntent() is true, it takes the
     * copy-and-chooser route. Otherwise it hands the asset stream directly to WallpaperManager.
     */
    private void setWallpaperFromAssets (int index) {
        if (this.wallpaperSupported) {
            // Don't do this from here yet, devices above Gingerbread
            // steer away from setting wallpapers from asset streams anyway
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || LegacyWallpaperHelper.useAttachIntent()) {
                this.attachImageAsWallpaper(index);
            } else {
                String photoPath = this.getPhotoPath(index);
                if (photoPath != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast it triggers is
                        // reported by the receiver; it is reset if opening or setting the stream
                        // fails.
                        this.wallpaperPending = true;
                        // Set the stream
                        InputStream inputStream = this.getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(inputStream);
                        inputStream.close();

                        String activityTitle = this.getString(R.string.Gallery74906_activity_title);

                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the image to public storage, resolves its MediaStore URI, and opens an
     * ACTION_ATTACH_DATA chooser with read and write grants so the picked app can use the image as
     * wallpaper. If no activity can handle the chooser, it runs LegacyWallpaperHelper's fallback
     * when there is one, and otherwise streams the asset straight to WallpaperManager, as
     * setWallpaperFromAssets does on older releases.
     */
    private void attachImageAsWallpaper(int index) {
        if (this.wallpaperSupported) {
            String photoPath = this.getPhotoPath(index);

            if (photoPath != "") {
                // wallpaperSupported is true inside this branch, so the copy is named "wallpaper"
                // plus the extension.
                Uri fileUri = this.copyToPicturesDir(index, this.wallpaperSupported);
                Uri mediaStoreUri = Gallery74906_Content.getMediaUriForFile(this, new File(fileUri.getPath()));

                if (mediaStoreUri != null) {
                    // Now create the intent
                    Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    wallpaperIntent.setDataAndType(mediaStoreUri, "image/*");
                    wallpaperIntent.putExtra("mimeType", "image/*");
                    wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    String setAsWallpaperChooserTitle = this.getString(R.string.set_as_chooser_title);
                    wallpaperIntent = Intent.createChooser(wallpaperIntent, setAsWallpaperChooserTitle);
                    wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String activityTitle = this.getString(R.string.Gallery74906_activity_title);

                    try {
                        this.startActivity(wallpaperIntent);
                    } catch (ActivityNotFoundException ex) {
                        // Only consulted when startActivity throws ActivityNotFoundException.
                        if (LegacyWallpaperHelper.hasFallback()) {
                            LegacyWallpaperHelper.runFallback(this);
                        } else {
                            // Otherwise we will try our luck at creating it directly
                            try {
                                if (photoPath != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        // Set the stream
                                        InputStream inputStream = this.getResources().getAssets().open(photoPath);
                                        WallpaperManager.getInstance(this).setStream(inputStream);
                                        inputStream.close();

                                        String activityTitle2 = this.getString(R.string.Gallery74906_activity_title);

                                    } catch (IOException e) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                                // No problem
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * The wallpaper copy is written to public external storage, so write permission is checked
     * first. If it is already granted, the wallpaper flow runs at once for the current page.
     * Otherwise a rationale dialog may precede the system request, and the flow resumes in
     * onRequestPermissionsResult. A refusal leaves nothing done.
     */
    private void requestStoragePermission() {
        this.permissionRequestCode = 2;
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showMessageDialog(this.getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery74906_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            Gallery74906_Content.this.permissionRequestCode);
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            this.setWallpaperFromAssets(this.pager.getCurrentItem());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {

        // Only one permission is requested, so only grantResults[0] is checked; request code 2 is
        // the one used by both request sites in requestStoragePermission.
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    this.setWallpaperFromAssets(this.pager.getCurrentItem());
                }

                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = this.pager.getCurrentItem();

        if (index != -1) {
            // Implement the context menu with respect to this activity
            switch (item.getGroupId()) {
                case 1:
                    // Check if wallpapers are disabled
                    if (this.wallpaperSupported) {
                        this.requestStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    {
                        if (this.shareSupported) {
                            Intent shareActivityIntent = this.createShareChooser(index);
                            if (shareActivityIntent != null) {
                                startActivity(shareActivityIntent);
                            }
                        }
                    }
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the same flag as onCreate with the same default, so a missing key shows
            // captions.
            this.captionsVisible = savedInstanceState.getBoolean(BUNDLE_KEY_CAPTION_STATE, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected final boolean shouldShowAds() {
        return adHelper.canShowAds(this, "none");
    }

    @Override
    protected final int getDetailOverrideStyle() {
        // Swaps the two unpinned detail styles for their pinned counterparts; any other style is
        // returned unchanged.
        int detailOverrideTheme = super.getDetailOverrideStyle();
        // Override certain theme attributes for this activity
        if (detailOverrideTheme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverrideTheme = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (detailOverrideTheme == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverrideTheme = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverrideTheme;
    }

    @Override
    protected final String getScreenName() {
        return "Photo";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Lets the caption visibility survive recreation, such as a rotation, through the key
            // read back in onCreate.
            outState.putBoolean(BUNDLE_KEY_CAPTION_STATE, this.captionsVisible);
        }
    }

    @Override
    public final void loadAdBanner() {
        super.loadAdBanner();

        // Always load the in-line banner
        AdLoader.loadBanner(this, this.findViewById(R.id.contentAdLayout),
                AdSettings.AdConfig.CONTENT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.set_as_wallpaper) {
           this.requestStoragePermission();
          return true;
        }
        else if (id == R.id.share) {
            Intent shareIntent = this.createShareChooser(this.pager.getCurrentItem());
            if (shareIntent != null) {
                this.startActivity(shareIntent);
            }

            return true;
        } else if (id == R.id.captions) {
            // Toggle the captions visibility
            this.captionsVisible = !this.captionsVisible;

            // Locate the root view of the fragment, and toggle captions
            int currentIndex = this.pager.getCurrentItem();
            this.updateFragmentCaptions(currentIndex, this.captionsVisible, true);
            // Also enumerate other cached fragments and update captions
            for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                Fragment fragment = null;
                // The map is keyed by boxed position; entries are cleared but never removed, so
                // get can return a reference whose referent is null.
                WeakReference<Fragment> weakFragment = this.pagerAdapter.fragmentsByPosition.get(i);
                if (weakFragment != null) {
                    fragment = weakFragment.get();
                }
                PhotoViewerFragment f = (PhotoViewerFragment) fragment;
                if (i != currentIndex && f != null) {
                    f.setCaptionsVisible(this.captionsVisible, false);
                }
            }


            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperSupported) {
            // These group ids must match the cases in onContextItemSelected. The item id is not
            // used.
            menu.add(1, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }

        if (this.shareSupported) {
            menu.add(3, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
        }
    }

    /**
     * Inflates the base menu and removes items for disabled features. When sharing is enabled, it
     * adds a share item that always shows in the action bar with an icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Build the menu here, hiding what's not required
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!this.wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (this.shareSupported) {
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        // Always call the superclass so it can save the view hierarchy state
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        unregisterReceiver(this.wallpaperSetReceiver);
    }

    @Override
    public void onResume() {
        // Always call the superclass method first
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupHeroImage();
        // Check whether we're recreating a previously destroyed instance
        this.captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean(Gallery74906_Content.BUNDLE_KEY_CAPTION_STATE, true) : this.captionsEnabled;

        this.imageLoader = ImageLoader.getInstance(this);

        IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperSetReceiver, wallpaperChangeFilter);

        // Instantiate a PageAdapter
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        // Instantiate a ViewPager and a PageAdapter
        this.pager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; for example, a display density of
        // 2.0 gives 32 px, and the cast drops any fraction.
        int marginInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16, this.getResources().getDisplayMetrics());
        this.pager.setPageMargin(marginInPixels);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);

        if (this.restoreIndexEnabled) {
            // Check the "Intent extras
            int intentIndex = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                intentIndex = extras.getInt("index_position", -1);
            }

            // -1 means the extra is missing; any other value opens that page without animation.
            if (intentIndex != -1) {
                // Set the current item
                this.pager.showPage(intentIndex, false);
            }
        }

        // Always load the in-line banner
        AdLoader.loadBanner(this, this.findViewById(R.id.contentAdLayout),
                AdSettings.AdConfig.CONTENT);
    }

    /**
     * Supplies one viewer fragment per entry in the photo-files array. FragmentStatePagerAdapter
     * destroys off-screen fragments and keeps their saved state; weak references let the activity
     * reach live fragments without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment> > fragmentsByPosition;



        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentsByPosition= new HashMap<Integer, WeakReference<Fragment>>();
        }

        /**
         * Re-reads the three arrays on each call, so the titles and captions arrays must have at
         * least as many entries as the files array, which sets the page count. Returns null only
         * when the resources or an array are null.
         */
        @Override
        public final Fragment getItem(int position) {
            int index = position;
            Resources resources = Gallery74906_Content.this.getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(
                        R.array.Gallery74906_photo_files);
                String[] photoTitles = resources.getStringArray(
                        R.array.Gallery74906_photo_titles);
                String[] photoCaptions = resources.getStringArray(
                        R.array.Gallery74906_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    String photoFilePath = "Gallery74906/gallery_0/" + photoFiles[index];
                    // Return a new viewer fragment for this photo
                    return PhotoViewerFragment.newInstance(photoFilePath, photoTitles[index],
                            photoCaptions[index], Gallery74906_Content.this.captionsVisible,
                            Gallery74906_Content.this.imageLoader);
                }
            }

            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return an existing fragment rather than a new one. Any older
            // reference stored for this position is cleared and replaced with one to the fragment
            // actually returned. The cast assumes every page is a PhotoViewerFragment.
            Object instantiatedFragment = super.instantiateItem(container, position);

            if (instantiatedFragment != null) {
                PhotoViewerFragment f = (PhotoViewerFragment) instantiatedFragment;

                WeakReference<Fragment> weakFragment = this.fragmentsByPosition.get(position);
                if (weakFragment != null) {
                    weakFragment.clear();
                }

                this.fragmentsByPosition.put(position, new WeakReference<Fragment>(f));
            }

            return instantiatedFragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the reference but keeps the map entry, so lookups for this position see a
            // null fragment until it is created again.
            WeakReference<Fragment> weakFragment = this.fragmentsByPosition.get(position);
            if (weakFragment != null) {
               weakFragment.clear();
            }
        }

        @Override
        public final int getCount() {
            // Re-reads the resource array on each call; the page count equals the number of photo
            // file entries.
            return Gallery74906_Content.this.getResources().getStringArray(R.array.Gallery74906_photo_files).length;
        }
    }
}
