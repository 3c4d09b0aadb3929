package com.fenvonia.ao.ui.views.contactactionslayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Keeps the linear row of contact actions above the list (hidden) until the list has scrolled
 * past the threshold, then slides it in as the list goes on scrolling.
 */
public class OverlappingBehavior extends CoordinatorLayout.Behavior<ContactActionsLayout> {

    private int mScrollThreshold;
    private int mChildHeight;

    public OverlappingBehavior() {
    }

    public OverlappingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollThreshold(int scrollThreshold) {
        mScrollThreshold = scrollThreshold;
    }

    /** The scroll at which the row is fully shown. */
    public int getScrollThresholdWithOffset() {
        return mScrollThreshold + mChildHeight;
    }

    public void onNestedScroll(ContactActionsLayout child, int realScrollY) {
        mChildHeight = child.getHeight();
        int shown = Math.max(0, Math.min(mChildHeight, realScrollY - mScrollThreshold));
        child.setTranslationY(shown - mChildHeight);
    }
}
