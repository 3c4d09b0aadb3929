package com.fenvonia.ao.utils.item_decorations;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** The same offset on every side of each file, in a list or a grid. */
public class FileDecoration extends RecyclerView.ItemDecoration {

    private final int mOffset;

    public FileDecoration(Context context, int offset) {
        mOffset = offset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(mOffset, mOffset, mOffset, mOffset);
    }
}
