package com.fenvonia.ao.ui.views.recyclerview.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Row holder of a child shown under an expanded parent. */
public class ChildViewHolder extends RecyclerView.ViewHolder {

    public ChildViewHolder(View itemView) {
        super(itemView);
    }
}
