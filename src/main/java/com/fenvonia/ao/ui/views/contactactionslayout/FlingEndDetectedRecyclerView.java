package com.fenvonia.ao.ui.views.contactactionslayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This RecyclerView implementation intercepts onScrolled events and passes the real scroll of
 * the list to the behavior of the sibling ContactActionsLayout. Real scroll is held by the
 * mRealScrollY variable, which summarizes all dy received so far.
 * mRealScrollY is reset when the list has jumped back to its first item.
 */
public class FlingEndDetectedRecyclerView extends RecyclerView {
    private static final String TAG = FlingEndDetectedRecyclerView.class.getSimpleName();
    private ContactActionsLayout mCalLinear;
    private OverlappingBehavior mCalLinearBehavior;

    // holds sum of all dy during scrolling
    private int mRealScrollY;

    public FlingEndDetectedRecyclerView(Context context) {
        this(context, null);
    }


    public FlingEndDetectedRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlingEndDetectedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getRealScrollY() {
        return mRealScrollY;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Accumulated even before the behavior is found, so the total covers every scroll since
        // attach.
        mRealScrollY += dy;
        if (mCalLinearBehavior != null) {
            if (isListJumpedToTop(dy)) {
                mRealScrollY = 0;
            }
            mCalLinearBehavior.onNestedScroll(mCalLinear, mRealScrollY);
        }
    }

    /**
     * RecyclerView also reports onScrolled with dy 0 after layout changes. A zero dy with the
     * first item visible while the total is past the threshold means the list was reset to the
     * top. The layout manager must be a LinearLayoutManager.
     */
    private boolean isListJumpedToTop(int dy) {
        return mRealScrollY > mCalLinearBehavior.getScrollThresholdWithOffset()
                && dy == 0 && ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition() == 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Lookup runs once, on the first layout. The view must sit inside a CoordinatorLayout that
        // also contains a ContactActionsLayout with an OverlappingBehavior. If several match, the
        // last one wins.
        if (mCalLinearBehavior == null) {
            ViewGroup parent = (ViewGroup) getParent();
            while (!(parent instanceof CoordinatorLayout)) {
                parent = (ViewGroup) parent.getParent();
            }
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child instanceof ContactActionsLayout) {
                    mCalLinear = (ContactActionsLayout) child;
                    mCalLinearBehavior = (OverlappingBehavior) ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).getBehavior();
                }
            }
            // the bottom of the first coordinator child is used as the scroll threshold
            View anchor = parent.getChildAt(0);
            mCalLinearBehavior.setScrollThreshold(anchor.getBottom());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared so that a later attach repeats the lookup in the next onLayout.
        mCalLinear = null;
        mCalLinearBehavior = null;
    }
}
