/*
 * Shows memos in a RecyclerView, one list_item_memo row each, bound by MemoListViewHolder with the
 * shared LocalisationManager. setMemos replaces the whole list and redraws it, while updateMemo
 * redraws a single row. A tap hands the tapped Memo to the listener, and a long press hands only
 * its id.
 */
package com.fenvonia.ao.clean_architecture.presentation.memo.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.memo.entities.Memo;
import com.fenvonia.ao.utils.localisation.LocalisationManager;

import java.util.ArrayList;
import java.util.List;

public class MemoListAdapter extends RecyclerView.Adapter<MemoListViewHolder> {

    public interface OnMemoActionListener {
        void onMemoClick(Memo memo);

        void onMemoLongClick(String id);
    }

    private final OnMemoActionListener listener;
    private final LocalisationManager localisationManager;
    /**
     * Owned copy: setMemos copies the given items in, so later changes to the caller's list only
     * show after the next setMemos.
     */
    private final List<Memo> memos = new ArrayList<>();

    public MemoListAdapter(OnMemoActionListener listener, LocalisationManager localisationManager) {
        this.listener = listener;
        this.localisationManager = localisationManager;
    }

    public void setMemos(List<Memo> memos) {
        this.memos.clear();
        this.memos.addAll(memos);
        notifyDataSetChanged();
    }

    /** A position of -1 (no memo matched) changes nothing. */
    public void updateMemo(int position) {
        // Any position outside 0 to size-1 is ignored, not only -1.
        if (position >= 0 && position < memos.size()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public MemoListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemoListViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_memo, parent, false), localisationManager);
    }

    @Override
    public void onBindViewHolder(MemoListViewHolder holder, int position) {
        Memo memo = memos.get(position);
        holder.bind(memo);
        // Listeners are set again on every bind because recycled holders keep the old ones; each
        // lambda captures the memo bound at that moment.
        holder.itemView.setOnClickListener(v -> listener.onMemoClick(memo));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onMemoLongClick(memo.getId());
            // Returning true consumes the long press, so Android does not also deliver a click for
            // it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return memos.size();
    }
}
