package com.dranoto.wallpapers.lockscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the gallery's asset images. Decoded images stay in a memory cache of an eighth of the
 * heap; a miss is decoded off the main thread and handed to its ImageLoadTask.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final Context appContext;

    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String path, BitmapDrawable drawable) {
                    return drawable.getBitmap().getByteCount();
                }
            };

    private ImageLoader(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Returns the cached image of the asset path, or null after starting the task that decodes it.
     */
    public BitmapDrawable loadDrawable(String path, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(path);
        if (drawable == null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        }
        return drawable;
    }

    /**
     * Decodes the asset and caches it; null when it cannot be read. Runs off the main thread.
     */
    BitmapDrawable decode(String path) {
        Resources resources = appContext.getResources();
        try (InputStream inputStream = resources.getAssets().open(path)) {
            BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(inputStream));
            if (drawable.getBitmap() == null) {
                return null;
            }
            cache.put(path, drawable);
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }
}
