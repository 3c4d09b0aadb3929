/*
 * Shows draft messages in a RecyclerView. Each row is a DraftViewHolder built with the shared
 * LocalisationManager, and taps and long presses on a row are reported to the listener with that
 * row's draft.
 */
package com.fenvonia.ao.clean_architecture.presentation.quick_email.draft;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.quick_email.draft.entities.DraftMessage;
import com.fenvonia.ao.utils.localisation.LocalisationManager;

import java.util.ArrayList;

public class DraftAdapter extends RecyclerView.Adapter<DraftViewHolder> {

    public interface OnDraftsActionListener {
        void onDraftClicked(DraftMessage draftMessage);

        void onDraftLongClicked(DraftMessage draftMessage);
    }

    private final OnDraftsActionListener listener;
    private final LocalisationManager localisationManager;
    /**
     * The adapter keeps its own list. setDrafts copies the contents, so later changes to the
     * caller's list are not shown until setDrafts is called again.
     */
    private final ArrayList<DraftMessage> drafts = new ArrayList<>();

    public DraftAdapter(OnDraftsActionListener listener, LocalisationManager localisationManager) {
        this.listener = listener;
        this.localisationManager = localisationManager;
    }

    public void setDrafts(ArrayList<DraftMessage> drafts) {
        this.drafts.clear();
        this.drafts.addAll(drafts);
        // Every row is redrawn because no per-item diff is computed. An empty list shows no rows.
        notifyDataSetChanged();
    }

    @Override
    public DraftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DraftViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_draft_message, parent, false), localisationManager);
    }

    @Override
    public void onBindViewHolder(DraftViewHolder holder, int position) {
        DraftMessage draft = drafts.get(position);
        holder.bind(draft);
        // The listeners are set again on each bind and capture the draft for that position, so a
        // recycled row reports the draft it currently shows.
        holder.itemView.setOnClickListener(v -> listener.onDraftClicked(draft));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onDraftLongClicked(draft);
            // Returning true consumes the long press, so a normal click is not also fired.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return drafts.size();
    }
}
