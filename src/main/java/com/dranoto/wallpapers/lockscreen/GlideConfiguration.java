package com.dranoto.wallpapers.lockscreen;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {

    /**
     * ARGB_8888 uses four bytes per pixel, e.g. 1080x1920 needs about 8.3 MB.
     */
    @Override
    public final void a(f_2 builder) {
        // Tell glide to encode using 8888 pixel representation
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
