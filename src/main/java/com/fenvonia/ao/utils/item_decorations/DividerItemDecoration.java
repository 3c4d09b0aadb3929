/*
 * Reads the theme's android:listDivider drawable once and reserves its intrinsic size after every
 * item through getItemOffsets. In onDraw it paints the drawable into that gap after each attached
 * child except the last. VERTICAL gives horizontal lines under rows, spanning the parent's width
 * minus padding and inset. Any other orientation gives vertical lines right of columns, spanning
 * the height. If the theme has no divider, both methods do nothing and reserve no space.
 */
package com.fenvonia.ao.utils.item_decorations;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.utils.Utils;

/**
 * The theme's list divider between rows (VERTICAL) or columns (HORIZONTAL). With an inset, the
 * divider keeps insetDp from both ends.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Same value as LinearLayout.VERTICAL; any other orientation value is handled as horizontal.
     */
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private final Drawable mDivider;
    private final int mOrientation;
    private final int mInset;

    public DividerItemDecoration(Context context, int orientation) {
        this(context, orientation, false, 0);
    }

    public DividerItemDecoration(Context context, int orientation, boolean withInset, int insetDp) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
        // The inset is turned from dp into pixels once here; when withInset is false, insetDp is
        // ignored and the divider runs padding to padding.
        mInset = withInset ? Utils.dpToPx(insetDp) : 0;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mDivider == null) return;
        // Stops one short of the last attached child, so no line is drawn after the last visible
        // child, even if it is not the adapter's last item.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == VERTICAL) {
                // The line starts below the child's bottom margin, inside the gap that
                // getItemOffsets reserved.
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(parent.getPaddingLeft() + mInset, top,
                        parent.getWidth() - parent.getPaddingRight() - mInset, top + mDivider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, parent.getPaddingTop() + mInset,
                        left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom() - mInset);
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mDivider == null) return;
        if (mOrientation == VERTICAL) {
            // Every item, the last one included, gets this gap, whether or not a line is drawn in
            // it.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
