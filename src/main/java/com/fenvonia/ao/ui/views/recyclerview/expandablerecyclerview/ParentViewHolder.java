/*
 * Holds a parent row's expanded flag and reports expand or collapse to the adapter through
 * mExpansionListener, which the adapter sets when it creates the holder.
 */
package com.fenvonia.ao.ui.views.recyclerview.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Row holder of a parent whose children the adapter shows while it is expanded. */
public class ParentViewHolder extends RecyclerView.ViewHolder {

    interface ParentExpansionListener {
        void onParentExpanded(int adapterPosition);

        void onParentCollapsed(int adapterPosition);
    }

    private boolean mExpanded;
    /**
     * This is null for holders the adapter did not create; for those, expand and collapse change
     * only the flag.
     */
    ParentExpansionListener mExpansionListener;

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        // Only sets the flag. Unlike expandView and collapseView, it does not tell the adapter.
        mExpanded = expanded;
    }

    /**
     * Receives the state before the toggle: false when expanding, true when collapsing.
     */
    public void onExpansionToggled(boolean expanded) {
    }

    public void expandView() {
        setExpanded(true);
        onExpansionToggled(false);
        if (mExpansionListener != null) {
            mExpansionListener.onParentExpanded(getAdapterPosition());
        }
    }

    public void collapseView() {
        setExpanded(false);
        onExpansionToggled(true);
        if (mExpansionListener != null) {
            mExpansionListener.onParentCollapsed(getAdapterPosition());
        }
    }
}
