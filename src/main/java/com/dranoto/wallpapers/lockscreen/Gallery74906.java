/*
 * Shows a grid of photo thumbnails bundled in the app's assets and lets the user open one, share
 * it, or set it as wallpaper. Tapping a thumbnail passes its adapter position to onItemClick,
 * which starts a content activity with that index. A long press builds a context menu whose group
 * id names the action and whose item id carries the position, and onContextItemSelected reads
 * both. Setting a wallpaper first checks the storage write permission, keeping the position and
 * request code in fields so onRequestPermissionsResult can resume it; then the asset is either
 * streamed straight to WallpaperManager or copied to the public pictures folder and offered
 * through an attach-data chooser. A receiver registered in onCreate and removed in onDestroy shows
 * a success toast when the system reports a wallpaper change while wallpaperPending is set.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery74906 extends AndromoActivity implements IntCallback
{
    /**
     * Read once when the class loads; it gates the wallpaper menu entry, the context menu listener
     * and both wallpaper methods, and it is static so the static nested ThumbnailHolder can read
     * it.
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private static boolean shareEnabled = true;
    private static final AndromoActivity.AdHelper adHelper =
            new AndromoActivity.AdHelper();
    /**
     * Set just before a stream goes to WallpaperManager and cleared on failure or by the receiver,
     * so only a change this activity asked for gives the success toast.
     */
    private boolean wallpaperPending = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	/**
	 * An inner class rather than a static one, so onReceive can read and clear the enclosing
	 * activity's wallpaperPending.
	 */
	final class WallpaperChangedReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }


    /**
     * -1 means not yet set; onCreate fills it from MenuActionHandler only while it is still -1.
     */
    int startIndex = -1;
    private int selectedIndex = -1;
    /**
     * Holds the photo position while a permission request is in progress;
     * onRequestPermissionsResult passes it to setWallpaper.
     */
    private int pendingPosition;
    /**
     * Set to 2 before asking for the storage permission; the rationale dialog's positive button
     * reuses it as the request code.
     */
    int pendingRequestCode;

    // Copies the photo asset into the public pictures folder and asks the media scanner to index it
    private Uri copyAssetToGallery(int position, boolean isWallpaper)
    {
        // Stays null when the position has no asset path; otherwise it becomes the file-scheme Uri
        // of the chosen destination.
        Uri result = null;

        File destFile = null;

        String filePath = getPhotoPath(position);

        if (filePath != "")
        {
            Uri photoUri = Uri.parse(filePath);

            if (photoUri != null)
            {
                // For an asset path such as Gallery74906/gallery_0/sunset.png the last segment is
                // sunset.png, and the extension taken from the last dot is .png.
                String fileName = photoUri.getLastPathSegment();

                String extension = fileName.substring(fileName.lastIndexOf("."));

                // A wallpaper copy keeps only the extension and takes the base name wallpaper, so
                // sunset.png is saved as wallpaper.png, then wallpaper1.png and so on; a share
                // copy keeps its own name.
                if (isWallpaper)
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                    else
                    {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }
                else
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File galleryDirectory = null;

                // From API 8 the public Pictures directory is used; earlier versions build the
                // same place from the external storage root, and both use a Lock Screen Wallpapers
                // subfolder.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    galleryDirectory = new File(android.os.Environment.getExternalStoragePublicDirectory(
                            android.os.Environment.DIRECTORY_PICTURES), File.separator + "Lock Screen Wallpapers");
                }
                else
                {
                    galleryDirectory = new File(
                            android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                                    + File.separator + "Lock Screen Wallpapers");
                }

                // mkdirs also creates missing parent folders on first use.
                if (!galleryDirectory.exists())
                {
                    galleryDirectory.mkdirs();
                }

                String destPath = galleryDirectory.getAbsolutePath();

                if (destPath != null)
                {
                    destPath = uniqueFileName(destPath, fileName, extension);
                }

                if (destPath != null)
                {
                    result = Uri.parse(destPath);

                    if (result != null)
                    {
                        destFile = new File(result.getPath());
                    }
                }

                if (destFile != null)
                {
                    try
                    {
                        // openFd works only on assets stored uncompressed in the package;
                        // otherwise it throws an IOException subclass, which lands in the catch
                        // below.
                        copyStream(getResources().getAssets().openFd(filePath), destFile);
                        // The scan broadcast asks the media scanner to index the new file so it
                        // can appear in the MediaStore.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }
                    catch (IOException e)
                    {
                        // A partial copy is dropped, so findOrInsertMediaUri finds no file
                        e.printStackTrace();
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * returns its content Uri. If no row exists yet, for example because the scanner has not run,
     * and the file exists, it inserts a row holding only the path and returns that Uri. It returns
     * null when there is neither a row nor a file. The cursor is closed on every path that opens
     * one.
     */
    private static Uri findOrInsertMediaUri(Context context, File file)
    {
        Uri result = null;

        String path = file.getAbsolutePath();

        Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID},
                        MediaStore.MediaColumns.DATA + "=? ", new String[]{path}, null);

        if (cursor != null && cursor.moveToFirst())
        {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

            // The row id is appended to the images collection Uri, giving the per-image content
            // Uri that other apps can open.
            result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else if (file.exists())
        {
            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.DATA, path);

            result = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        if (cursor != null)
        {
            cursor.close();
        }

        return result;
    }

    // Appends a counter to the name until no file with that name exists
    private static String uniqueFileName(String directory, String fileName, String extension)
    {
        String attempt = fileName + extension;

        File file = new File(directory, attempt);

        int index = 0;

        // With wallpaper.png and wallpaper1.png already present, the loop tries wallpaper.png,
        // then wallpaper1.png, and stops at wallpaper2.png; the counter goes before the extension.
        while (file.exists())
        {
            attempt = fileName + (++index) + extension;

            file = new File(directory, attempt);
        }

        return "file://" + directory + File.separator + attempt;
    }

    /**
     * Copies the asset's bytes into the file in 8 KB chunks. Any IOException is logged and
     * rethrown, so the caller's catch can delete the file. The finally block closes both streams,
     * including when copying fails.
     */
    private static void copyStream(AssetFileDescriptor assetFile, File file) throws IOException
    {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;

        try
        {
            byte[] buffer = new byte[8192];

            inputStream = new BufferedInputStream(assetFile.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));

            int read;

            // read returns -1 at end of stream; only the count actually read is written, because
            // the last chunk is usually shorter than the buffer.
            while ((read = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, read);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (inputStream != null)
                {
                    inputStream.close();
                }

                if (outputStream != null)
                {
                    // Closing the buffered output stream flushes its remaining bytes to the file;
                    // without it, the end of the image could be missing.
                    outputStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid position to an asset path through the photo_files array, which the same position
     * indexes as the adapter's photo_index_files array. An empty entry yields an empty string,
     * which every caller checks before use. A position outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int position)
    {
        String assetPath = "";

        String[] files = getResources().getStringArray(R.array.Gallery74906_photo_files);

        if (files[position] != "")
        {
            assetPath = "Gallery74906/gallery_0/" + files[position];
        }

        return assetPath;
    }


    /**
     * Does nothing when wallpapers are disabled. Otherwise it either streams the asset straight
     * into WallpaperManager or hands over to openWithChooser, depending on the API level and
     * LegacyWallpaperHelper.
     */
    private void setWallpaper(int position)
    {
		if (!wallpaperEnabled)
        {
            return;
        }

        // Before Gingerbread, set the wallpaper directly unless the helper prefers the chooser
        //
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !LegacyWallpaperHelper.useAttachIntent())
        {
            String filePath = getPhotoPath(position);

            if (filePath != "")
            {
                try
                {
                    // Raised before setStream so the change broadcast that follows finds the flag
                    // set and shows the success toast.
                    wallpaperPending = true;

                    InputStream inputStream = getResources().getAssets().open(filePath);

                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    manager.setStream(inputStream);
                    inputStream.close();

                    getString(R.string.Gallery74906_activity_title);
                }
                catch (IOException e)
                {
                    // Cleared on failure so a later unrelated wallpaper change does not show the
                    // success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        else
        {
            // Reached on API 9 and up, or on older versions when LegacyWallpaperHelper prefers the
            // attach intent.
            openWithChooser(position);
        }
    }

    /**
     * Copies the asset to the pictures folder, resolves a MediaStore content Uri for the copy, and
     * lets the user pick an app to use it through an ACTION_ATTACH_DATA chooser. If no app can
     * take the chooser, it falls back to LegacyWallpaperHelper or sets the wallpaper directly, as
     * setWallpaper does.
     */
    private void openWithChooser(int position)
    {
		if (!wallpaperEnabled)
        {
            return;
        }

        String filePath = getPhotoPath(position);

        if (filePath != "")
        {
            Uri destUri = copyAssetToGallery(position, wallpaperEnabled);
            File destFile = new File(destUri.getPath());

            // Null when the copy failed and its file was deleted, because the lookup then finds
            // neither a row nor a file, so nothing is launched.
            Uri contentUri = findOrInsertMediaUri(this, destFile);

            if (contentUri != null)
            {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(contentUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // The grant flags let the chosen app read and write the content Uri without
                // holding storage permission itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                // NEW_TASK is added to the chooser intent after wrapping, so it applies to the
                // chooser launch itself.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getString(R.string.Gallery74906_activity_title);

                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    // When no activity handles the chooser, the helper's fallback comes first;
                    // only without one does the asset go straight to WallpaperManager.
                    if (LegacyWallpaperHelper.hasFallback())
                    {
                        LegacyWallpaperHelper.runFallback(this);
                    }
                    else
                    {
                        try
                        {
                            if (filePath != "")
                            {
                                wallpaperPending = true;

                                InputStream inputStream = getResources().getAssets().open(filePath);

                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                manager.setStream(inputStream);
                                inputStream.close();

                                getString(R.string.Gallery74906_activity_title);
                            }
                        }
                        catch (IOException ioe)
                        {
                            wallpaperPending = false;

                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                        catch (NullPointerException npe)
                        {
                        }
                    }
                }
            }
        }
    }

    @Override
    protected final String getActivityTitle()
    {
        return getString(R.string.Gallery74906_activity_title);
    }

    @Override
    protected final String getScreenName()
    {
        return "Photo Index";
    }

    @Override
    protected final boolean isContentAdEnabled()
    {
        return false;
    }

    @Override
    protected final boolean shouldShowAds()
    {
        return adHelper.canShowAds(this, "none");
    }

    @Override
    public final String[] getContentClassNames()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final void initLayout()
    {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void loadAdBanner()
    {
        super.loadAdBanner();

        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdSettings.AdConfig.CONTENT);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Binds one square thumbnail per entry of the photo_index_files array and gives each row a
     * ThumbnailHolder that reports taps and long presses through the IntCallback passed in.
     */
    public final static class PhotoAdapter extends RecyclerView.Adapter
    {
        Resources resources;
        String[] photoNames;
        int photoArrayId = R.array.Gallery74906_photo_index_files;
        private int thumbSize;

        private IntCallback clickListener;

        private final LayoutInflater inflater;

        public PhotoAdapter(Context context, int thumbSize, IntCallback listener)
        {
            inflater = LayoutInflater.from(context);

            // Assigns the imageLoader field that is declared at the end of this class.
            imageLoader = ImageLoader.getInstance(context);

            resources = context.getResources();
            photoNames = resources.getStringArray(photoArrayId);
            this.thumbSize = thumbSize;

            clickListener = listener;
        }

        @Override
        public final int getItemCount()
        {
            // The count comes from the index array, and the positions it yields are also used
            // against photo_files by getPhotoPath in the activity.
            return photoNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            final ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;

            if (thumbHolder != null)
            {
                if (thumbHolder.thumbnail != null)
                {
                    String photoFile = "Gallery74906/gallery_0/" + photoNames[position];

                    ImageLoadTask loadTask = new ImageLoadTask(thumbHolder.thumbnail, photoFile);

                    // The view is tagged with its asset path before loading starts. When
                    // loadDrawable returns a drawable at once, it is shown here and the tag is
                    // cleared. When it returns null, the view keeps the path tag, and loadTask,
                    // built from the same view and path, is what went to the loader.
                    thumbHolder.thumbnail.setTag(photoFile);

                    BitmapDrawable drawable = imageLoader.loadDrawable(photoFile, loadTask);

                    if (drawable != null)
                    {
                        thumbHolder.thumbnail.setImageDrawable(drawable);
                        thumbHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View view = inflater.inflate(R.layout.index_grid_entry, parent, false);

            return new ThumbnailHolder(view, thumbSize, clickListener);
        }

        /**
         * Holds one thumbnail view and routes its taps to the listener and its long presses to a
         * context menu built from the two static feature flags.
         */
        public final static class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener
        {
            private IntCallback listener;
            ImageView thumbnail = null;

            public ThumbnailHolder(View view, int thumbnailSize, IntCallback listener)
            {
                super(view);

                this.listener = listener;

                view.setOnClickListener(this);

                // The long-press listener is attached only when at least one menu action exists,
                // so a long press never opens an empty menu.
                if (wallpaperEnabled || shareEnabled)
                {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = view.findViewById(R.id.thumbnail);

                if (thumbnail != null)
                {
                    // Makes each thumbnail a thumbnailSize by thumbnailSize square, using the
                    // width computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            public final void onClick(View view)
            {
                if (listener != null)
                {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
                    // being updated; it is passed on unchanged.
                    int position = getAdapterPosition();

                    listener.onItemClick(position);
                }
            }

            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
			{
                int position = this.getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled)
                {
                    // Group id 1 means wallpaper and 3 means share, while the item id carries the
                    // adapter position; onContextItemSelected decodes both.
                    menu.add(1, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled)
                {
                    menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }

        private ImageLoader imageLoader = null;
    }


    @Override
    public final void onItemClick(int position)
    {
		try
        {
            // The content activity class is resolved by name at run time; if it cannot be found,
            // the exception is swallowed and nothing opens.
            Class<?> stackClass = Class.forName("com.dranoto.wallpapers.lockscreen.Gallery74906_Content");
            Intent intent = new Intent(this, stackClass);

            // CLEAR_TOP removes activities above an existing instance of the content activity, so
            // repeated taps do not stack copies of it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);

            Navigator.launch(this, intent);
        }
        catch (ClassNotFoundException e)
        {
        }
    }

	@Override
    public boolean onContextItemSelected(MenuItem item)
	{
		// The item id holds the adapter position set in onCreateContextMenu; -1 means there was no
		// position, and the base class handles the item.
		int position = item.getItemId();

		if (position != -1)
		{
			switch (item.getGroupId())
			{
                case 1:
                {
                    if (wallpaperEnabled)
                    {
                        pendingRequestCode = 2;

                        pendingPosition = position;

                        // With the permission already granted, the wallpaper is set at once.
                        // Otherwise a rationale dialog or a direct request follows, and both
                        // resume in onRequestPermissionsResult with pendingPosition.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED)
                        {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                String prompt = getString(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which)
                                    {
                                        switch (which)
                                        {
                                            case DialogInterface.BUTTON_POSITIVE:
                                            {
                                                ActivityCompat
                                                        .requestPermissions(Gallery74906.this, new String[]
                                                                {
                                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                                }, pendingRequestCode);
                                                break;
                                            }

                                            case DialogInterface.BUTTON_NEGATIVE:
                                            {
                                                // Cancel does nothing, so the wallpaper is not set
                                                // and no permission is requested.
                                                break;
                                            }
                                        }
                                    }
                                };

                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(prompt).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create()
                                        .show();
                            }
                            else
                            {
                                ActivityCompat.requestPermissions(this, new String[]
                                {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }, 2);
                            }
                        }
                        else
                        {
                            setWallpaper(pendingPosition);
                        }
                    }

                    break;
                }

                case 2:
                {
                    // No menu entry uses group 2, so it is consumed with no action.
                    break;
                }

                case 3:
                {
                    if (shareEnabled)
                    {
                        Intent chooserIntent = null;

                        if (shareEnabled)
                        {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            String assetPath = getPhotoPath(position);

                            if (assetPath != "")
                            {
                                // The stream Uri points at the asset path under the provider
                                // authority, so no file is copied to storage for sharing. The MIME
                                // type is fixed at image/jpeg whatever the extension.
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.dranoto.wallpapers.lockscreen.provider.FileAssetProvider/" + assetPath));
                                chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                        }

                        if (chooserIntent != null)
                        {
                            startActivity(chooserIntent);
                        }
                    }

                    break;
                }

				default:
				{
					return super.onContextItemSelected(item);
				}
			}

			// true marks the item as handled for groups 1 to 3, so the base class does not see it.
			return true;
		}
		else
		{
			return super.onContextItemSelected(item);
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // this activity.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        if (startIndex == -1)
        {
            startIndex = MenuActionHandler.getInitialIndex(this);
        }

        prepareLayout();

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null)
        {
            Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // The tile starts at a third of the shorter side and the column count is rounded up.
            // On a 1000x1920 screen that is min(333, 640) = 333, and 1000 / 333 = 3 is less than
            // 3.003, so 4 columns of 250 px. On 1080x1920 it stays at 3 columns of 360 px.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / itemWidth;

            if (columnCount < ((double) display.getWidth()) / itemWidth)
            {
                columnCount = columnCount + 1;
            }

            itemWidth = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            // layoutMode is fixed at 1, so a grid is used. A value of 0 or any other gives a
            // single-column list.
            switch (layoutMode)
            {
                case 0:
                {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }

                case 1:
                {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }

                default:
                {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
            }

            recyclerView.setLayoutManager(layoutManager);

            // The activity is passed as the IntCallback, so thumbnail taps reach onItemClick.
            adapter = new Gallery74906.PhotoAdapter(this, itemWidth, this);

            if (layoutMode == 1)
            {
                // Spacing is added only in grid mode, using the 4.0F argument as given.
                recyclerView.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdSettings.AdConfig.CONTENT);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }


	@Override
    public void onDestroy()
	{
		super.onDestroy();

        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 2:
            {
                // grantResults can be empty when the request is interrupted, so the length is
                // checked before reading the first result.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setWallpaper(pendingPosition);
                }

                break;
            }

            default:
            {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

	@Override
    public void onStop()
	{
		super.onStop();
	}

    /**
     * columnCount and itemWidth are computed in onCreate, and layoutMode selects the layout
     * manager there.
     */
    private int columnCount = 0;
    private int layoutMode = 1;
    private int itemWidth = 0;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    Gallery74906.PhotoAdapter adapter;
}
