/*
 * Reserves mHeight pixels below every item. Into that gap it paints an opaque light grey rectangle
 * for each attached child except the last, spanning that child's own left and right edges.
 */
package com.fenvonia.ao.utils.item_decorations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.utils.Utils;

/** A thin grey line under each member row but the last. */
public class RelationshipUserItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    /**
     * At least one pixel, so the line stays visible on screens where the dp conversion would give
     * zero.
     */
    private final int mHeight = Math.max(1, Utils.dpToPx(1));

    public RelationshipUserItemDecoration(Context context) {
        mPaint.setColor(0xffdddddd);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Skips the last attached child; its reserved gap stays empty.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + mHeight, mPaint);
        }
    }
}
