/*
 * Grid layout manager that, on tablets, may raise the span count above the requested one so that
 * each column stays close to the display width divided by the requested count. setSpanCount
 * records the requested count. Attaching to a RecyclerView keeps a weak reference to it and
 * applies the computed count, and detaching clears that reference. If the view has no width yet, a
 * global layout listener removes itself and recomputes once layout has happened.
 */
package com.dranoto.wallpapers.lockscreen;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    protected int desiredSpanCount;
    /**
     * A weak reference, so the manager doesn't keep the view alive. While it is empty,
     * computeSpanCount returns the requested count unchanged.
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Returns the requested count when there is no view, when the view isn't a tablet's, or when
     * it has no width yet. On tablets it tries the requested count plus 0 to 8 and stops once the
     * error rises. Example: a 1200 px display and a request of 3 give 400 per span. For a 1600 px
     * view, 3 spans err by 133, 4 by 0 and 5 by 80, which is worse, so the result is 4.
     */
    protected final int computeSpanCount(int desiredSpanCount) {
        RecyclerView view = recyclerViewRef.get();
        if (view != null)  {
            if (view.getWidth() != 0) {
                Context context = view.getContext();
                if (ScreenUtils.isTablet(context)) {
                    // pick the span count whose span width is closest to the display-based span width
                    final int availableWidth = view.getWidth();
                    final int availableDisplayWidth = ScreenUtils.getDisplayWidth(context);
                    final int widthPerSpan = availableDisplayWidth / desiredSpanCount;
                    int bestSpanCount = desiredSpanCount;
                    int currentError = Integer.MAX_VALUE;
                    int previousError = currentError;
                    for (int span = 0; span < 9; span++) {
                        final int spanCount = desiredSpanCount + span;
                        final int error = Math.abs((availableWidth / spanCount) - widthPerSpan);
                        if (error < currentError) {
                            currentError = error;
                            bestSpanCount = spanCount;
                        } else if (error > previousError) {
                            break;
                        }
                        previousError = error;
                    }
                    return bestSpanCount;
                }
            } else {
                view.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountLayoutListener(view));
            }
        }
        return desiredSpanCount;
    }

    protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            remove();
            // The super call keeps desiredSpanCount as requested, so a recomputation never drifts.
            ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(desiredSpanCount));
        }

        private void remove() {
            View view = recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);
        // Attaching recomputes from the requested count now that a view is available.
        super.setSpanCount(computeSpanCount(desiredSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        // Stores the requested count so that later recomputations start from it, not from a count
        // adjusted for a tablet.
        super.setSpanCount(spanCount);
        this.desiredSpanCount = spanCount;
    }
}
