package com.dranoto.wallpapers.lockscreen;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Decodes one asset through ImageLoader off the main thread, then shows it on the view, but only
 * while the view's tag is still that path: a recycled view that now shows another photo is left
 * alone. The tag is cleared once the image is set.
 */
public class ImageLoadTask extends AsyncTask<ImageLoader, Void, BitmapDrawable> {

    private final WeakReference<ImageView> viewRef;
    private final String path;

    public ImageLoadTask(ImageView view, String path) {
        this.viewRef = new WeakReference<>(view);
        this.path = path;
    }

    @Override
    protected BitmapDrawable doInBackground(ImageLoader... loaders) {
        return loaders[0].decode(path);
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        ImageView view = viewRef.get();
        if (drawable != null && view != null && path.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
