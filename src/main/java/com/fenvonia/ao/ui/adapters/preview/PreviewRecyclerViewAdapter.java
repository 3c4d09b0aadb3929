/*
 * Shows message attachments in a RecyclerView. Each PreviewViewHolder is built with the e-sign
 * listener and the can-sign flag, and decides in bind whether the accept and reject buttons
 * appear. setPreview copies the given list into the adapter's own. updateItem swaps in fresh
 * FileInfo objects by id and refreshes only the changed rows. A tap reports the clicked file
 * together with the whole list.
 */
package com.fenvonia.ao.ui.adapters.preview;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.io.models.vault.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Attachments of a message. E-sign buttons are offered only on the item details screen, not while
 * replying from SendMessageActivity.
 */
public class PreviewRecyclerViewAdapter extends RecyclerView.Adapter<PreviewViewHolder> {

    private final boolean mCanSign;
    private final PreviewViewHolder.OnESignStatusChangeListener mESignListener;
    private final OnPreviewActionListener mPreviewListener;
    private final ArrayList<FileInfo> mPreviews = new ArrayList<>();

    public PreviewRecyclerViewAdapter(boolean inItemDetailsActivity, boolean inSendMessageActivity,
                                      PreviewViewHolder.OnESignStatusChangeListener eSignListener,
                                      OnPreviewActionListener previewListener) {
        // True only when both conditions hold: on the details screen and not on the send screen.
        // Details true with send true gives false.
        mCanSign = inItemDetailsActivity && !inSendMessageActivity;
        mESignListener = eSignListener;
        mPreviewListener = previewListener;
    }

    public void setPreview(ArrayList<FileInfo> previews) {
        mPreviews.clear();
        mPreviews.addAll(previews);
        notifyDataSetChanged();
    }

    public void updateItem(FileInfo info) {
        for (int i = 0; i < mPreviews.size(); i++) {
            // Every listed preview needs a non-null id, or equals throws. Each matching position
            // is replaced and refreshed, not just the first.
            if (mPreviews.get(i).id.equals(info.id)) {
                mPreviews.set(i, info);
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PreviewViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview, parent, false),
                mESignListener, mCanSign);
    }

    @Override
    public void onBindViewHolder(@NonNull PreviewViewHolder holder, int position) {
        FileInfo file = mPreviews.get(position);
        holder.bind(file);
        // Passes the adapter's live list, so a listener that keeps it sees later setPreview
        // changes.
        holder.itemView.setOnClickListener(v -> mPreviewListener.onPreviewClicked(file, mPreviews));
    }

    @Override
    public int getItemCount() {
        return mPreviews.size();
    }

    public interface OnPreviewActionListener {
        void onPreviewClicked(FileInfo fileClicked, List<FileInfo> previews);
    }
}
