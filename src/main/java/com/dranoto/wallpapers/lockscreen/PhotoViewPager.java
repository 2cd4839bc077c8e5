package com.dranoto.wallpapers.lockscreen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo viewer's pager. activeView is the page view in use; the viewer clears it when another
 * page is selected.
 */
public class PhotoViewPager extends ViewPager {

    View activeView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showPage(int index, boolean smoothScroll) {
        setCurrentItem(index, smoothScroll);
    }
}
