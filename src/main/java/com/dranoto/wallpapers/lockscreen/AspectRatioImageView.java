/*
 * Sizes an ImageView so that its width, its height or both follow the drawable's aspect ratio. The
 * constructor reads the XML attributes once into final fields: an adjust bit set, an optional
 * ancestor view id and two ratios. onMeasure first takes the space inside the padding. It can then
 * cap that space by the named ancestor's size times the ratios. Finally it derives the missing
 * dimension, or fits both, and passes EXACTLY specs to ImageView's own measurement.
 */
package com.dranoto.wallpapers.lockscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Extendable version of the well-known {@link android.widget.ImageView ImageView}
 * that adjusts its height and/or width according to the aspect ratio of its drawable,
 * optionally limited by the size of an ancestor view scaled by a ratio.
 * 
 * Common use case is for ImageView to have its {@code layout_width} set to {@code match_parent}
 * and it in turn increases its own height to match the image's aspect ratio.
 *
 * These fields may be passed as XML attributes.
 */
public class AspectRatioImageView extends ImageView {

    private final boolean adjustHeight;
    private final boolean adjustWidth;
    /**
     * Resource id of the ancestor whose size limits the image. View.NO_ID, the default, turns the
     * limit off.
     */
    private final int parentViewId;
    /**
     * Fraction of the ancestor's width this view may take, padding included. When both ratios keep
     * their default of 1.0, the ancestor lookup is skipped entirely.
     */
    private final double widthRatio;
    private final double heightRatio;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
        // The adjust attribute is a bit set: 0x1 turns on height adjustment and 0x2 turns on width
        // adjustment. Both bits may be set at once, which fits the image inside both bounds.
        adjustHeight = ((typedArray.getInt(R.styleable.AspectRatioImageView_adjust, 0x0) & 0x1) == 0x1);
        adjustWidth = ((typedArray.getInt(R.styleable.AspectRatioImageView_adjust, 0x0) & 0x2) == 0x2);
        parentViewId = typedArray.getResourceId(R.styleable.AspectRatioImageView_parentViewId, View.NO_ID);
        widthRatio = typedArray.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.f);
        heightRatio = typedArray.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.f);
        // The TypedArray has to be recycled after reading; by this point every attribute value is
        // already held in the final fields.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthPadding = getPaddingLeft() + getPaddingRight();
        int heightPadding = getPaddingTop() + getPaddingBottom();

        // Content size inside the padding, which is what the aspect ratio is applied to; the
        // padding is added back when the final specs are built.
        double availableWidth = MeasureSpec.getSize(widthMeasureSpec) - widthPadding;
        double availableHeight = MeasureSpec.getSize(heightMeasureSpec) - heightPadding;

        // The lookup runs only when an id is set and at least one ratio differs from 1.0. The loop
        // climbs the parent chain until it finds a view with that id; if none matches, parentView
        // ends up null and the available size stays as it is.
        if (parentViewId != View.NO_ID && (widthRatio != 1.0 || heightRatio != 1.0)) {
            View parentView = getParent() instanceof View ? (View) getParent() : null;
            while (parentView != null) {
                if (parentView.getId() == parentViewId) break;
                parentView = parentView.getParent() instanceof View ? (View) parentView.getParent() : null;
            }
            if (parentView != null) {
                ViewGroup.LayoutParams parentLayoutParams = parentView.getLayoutParams();
                if (parentLayoutParams != null) {
                    // A positive layout size is a fixed dimension and is used directly.
                    // match_parent and wrap_content are negative constants, so for those the
                    // ancestor's last measured size is used instead. For example, a 1000 px
                    // ancestor with widthRatio 0.5 and 20 px of padding gives maxWidth 480. A
                    // limit only ever shrinks the available size, and a limit that isn't positive
                    // is ignored.
                    double maxWidth = (parentLayoutParams.width > 0 ? parentLayoutParams.width : parentView.getMeasuredWidth()) * widthRatio - widthPadding;
                    double maxHeight = (parentLayoutParams.height > 0 ? parentLayoutParams.height : parentView.getMeasuredHeight()) * heightRatio - heightPadding;
                    if (maxWidth > 0 && availableWidth > maxWidth) availableWidth = maxWidth;
                    if (maxHeight > 0 && availableHeight > maxHeight) availableHeight = maxHeight;
                }
            }
        }

        Drawable drawable = getDrawable();
        // Without a drawable there is no ratio to follow, so the view measures like a plain
        // ImageView.
        if (drawable != null) {

            if (adjustHeight && adjustWidth) {
                double width = drawable.getIntrinsicWidth();
                double height = drawable.getIntrinsicHeight();
                // Drawables without an intrinsic size report -1, so this check sends them to the
                // default measurement.
                if (width > 0d && height > 0d) {
                    // The smaller scale factor makes the image fit inside both bounds. A 400x300
                    // drawable in 800x400 of space gives factors 2.0 and about 1.33, so the result
                    // is 533x400 plus padding. Adding 0.5 before the int cast rounds to the
                    // nearest pixel.
                    final double ratio = Math.min(Math.abs(availableWidth / width), Math.abs(availableHeight / height));
                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec((int)(0.5 + (width * ratio)) + widthPadding, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec((int)(0.5 + (height * ratio)) + heightPadding, MeasureSpec.EXACTLY)
                    );
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }

            } else if (adjustHeight) {
                double width = drawable.getIntrinsicWidth();
                if (width > 0d) {
                    double height = drawable.getIntrinsicHeight();
                    // The incoming width spec is kept and the height becomes exact. With 1080 px
                    // available and a 1600x900 drawable, 1080*900/1600 = 607.5, which rounds to
                    // 608, plus the vertical padding.
                    super.onMeasure(
                            widthMeasureSpec,
                            MeasureSpec.makeMeasureSpec((int)(0.5 + (availableWidth * height / width)) + heightPadding, MeasureSpec.EXACTLY)
                    );
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }

            } else if (adjustWidth) {
                double height = drawable.getIntrinsicHeight();
                if (height > 0d) {
                    double width = drawable.getIntrinsicWidth();
                    // Mirror of the height case: the height spec is kept and the width is set
                    // exactly from the available height.
                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec((int)(0.5 + (availableHeight * width / height)) + widthPadding, MeasureSpec.EXACTLY),
                            heightMeasureSpec
                    );
                } else {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }

            } else {
                // With neither adjust bit set, ordinary ImageView measurement applies.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
