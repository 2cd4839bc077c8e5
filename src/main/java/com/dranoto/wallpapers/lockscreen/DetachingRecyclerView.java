package com.dranoto.wallpapers.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
* This class is an extension of the {@link android.support.v7.widget.RecyclerView} class, which
* extends the {@link RecyclerView#onDetachedFromWindow()} method and sets a {@code null}
* adapter, forcing it to release all {@link android.support.v7.widget.RecyclerView.ViewHolder}
* instances.
*/
public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true removes and recycles the current views, so every ViewHolder is released.
        // After re-attaching, an adapter must be set again.
        swapAdapter(null, true);
    }
}
