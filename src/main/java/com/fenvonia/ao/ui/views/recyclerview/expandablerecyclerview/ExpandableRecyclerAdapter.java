/*
 * Flattens parents and their children into a row table, mRows, which maps each adapter position to
 * a parent index and a child index. notifyParentDataSetChanged builds the table from the
 * subclass's counts and expanded flags. Expand and collapse callbacks from parent holders splice
 * child rows in or out and send matching range notifications. View types, holder creation and
 * binding all read the table. Until notifyParentDataSetChanged runs, the table is empty and the
 * list shows no rows.
 */
package com.fenvonia.ao.ui.views.recyclerview.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows parents and, under each expanded parent, its children as one flat list. Parents report
 * expansion through their holder; the adapter then inserts or removes the child rows.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ParentViewHolder.ParentExpansionListener {

    protected static final int TYPE_PARENT = 0;
    /**
     * Child rows use this type, and onCreateViewHolder sends this value to
     * onCreateChildViewHolder.
     */
    private static final int TYPE_CHILD = 1;

    /** Each row: {parent, child}; child is -1 for a parent row. */
    private final List<int[]> mRows = new ArrayList<>();

    protected abstract int getParentCount();

    protected abstract int getChildCount(int parent);

    protected abstract boolean isParentExpanded(int parent);

    protected abstract PVH onCreateParentViewHolder(ViewGroup parent, int viewType);

    protected abstract CVH onCreateChildViewHolder(ViewGroup parent);

    protected abstract void onBindParentViewHolder(PVH holder, int parent);

    protected abstract void onBindChildViewHolder(CVH holder, int parent, int child);

    /** A parent row type other than TYPE_PARENT must not be 1. */
    protected int getParentViewType(int parent) {
        return TYPE_PARENT;
    }

    /** Rebuilds the rows from the parents and their expanded state. */
    public void notifyParentDataSetChanged() {
        mRows.clear();
        // Example: parent 0 expanded with two children and parent 1 collapsed give the rows
        // {0,-1}, {0,0}, {0,1}, {1,-1}.
        for (int p = 0; p < getParentCount(); p++) {
            mRows.add(new int[]{p, -1});
            if (isParentExpanded(p)) {
                for (int c = 0; c < getChildCount(p); c++) {
                    mRows.add(new int[]{p, c});
                }
            }
        }
        notifyDataSetChanged();
    }

    public void notifyParentChanged(int parent) {
        for (int i = 0; i < mRows.size(); i++) {
            if (mRows.get(i)[0] == parent && mRows.get(i)[1] == -1) {
                notifyItemChanged(i);
                return;
            }
        }
    }

    @Override
    public void onParentExpanded(int position) {
        // This also rejects NO_POSITION (-1), which a holder reports when it is not bound to a
        // position.
        if (position < 0 || position >= mRows.size()) return;
        int parent = mRows.get(position)[0];
        // A following row with the same parent means the children are already shown, so a repeated
        // expand does nothing.
        if (position + 1 < mRows.size() && mRows.get(position + 1)[0] == parent) return;
        int count = getChildCount(parent);
        for (int c = 0; c < count; c++) {
            // Example: expanding parent 1 at position 3 with three children inserts the rows
            // {1,0}, {1,1}, {1,2} at positions 4 to 6.
            mRows.add(position + 1 + c, new int[]{parent, c});
        }
        notifyItemRangeInserted(position + 1, count);
    }

    @Override
    public void onParentCollapsed(int position) {
        if (position < 0 || position >= mRows.size()) return;
        int parent = mRows.get(position)[0];
        int count = 0;
        // Removes each following row of the same parent; the next parent's row stops the loop.
        while (position + 1 < mRows.size() && mRows.get(position + 1)[0] == parent) {
            mRows.remove(position + 1);
            count++;
        }
        notifyItemRangeRemoved(position + 1, count);
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        int[] row = mRows.get(position);
        return row[1] == -1 ? getParentViewType(row[0]) : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_CHILD) {
            return onCreateChildViewHolder(parent);
        }
        PVH holder = onCreateParentViewHolder(parent, viewType);
        holder.mExpansionListener = this;
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] row = mRows.get(position);
        if (row[1] == -1) {
            onBindParentViewHolder((PVH) holder, row[0]);
        } else {
            onBindChildViewHolder((CVH) holder, row[0], row[1]);
        }
    }
}
