/*
 * Glide module whose one setting asks Glide to prefer ARGB_8888 (four bytes per pixel, with alpha)
 * when decoding; registerComponents adds nothing, so Glide's stock loaders stay in use.
 */
package com.dranoto.wallpapers.lockscreen;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Tell glide to encode using 8888 pixel representation
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public final void registerComponents(Context context, Glide glide) {
    }
}
