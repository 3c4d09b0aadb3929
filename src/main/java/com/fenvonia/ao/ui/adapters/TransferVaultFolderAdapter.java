/*
 * Shows a list of vault folders in a RecyclerView and forwards a tap on a row to the listener with
 * that folder. The constructor keeps the caller's list itself. So clearRecyclerView and setFolders
 * modify that same list object, and the caller's later changes show up only after a notify call.
 */
package com.fenvonia.ao.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.utils.ThemeManager;

import java.util.ArrayList;

/**
 * Folders of the destination picker; a tap opens the folder.
 */
public class TransferVaultFolderAdapter extends RecyclerView.Adapter<TransferVaultFolderAdapter.FolderViewHolder> {

    private final ArrayList<FileInfo> mFolders;
    private final OnFolderItemClickListener mListener;
    private final ThemeManager mThemeManager;

    public TransferVaultFolderAdapter(ArrayList<FileInfo> folders, OnFolderItemClickListener listener, ThemeManager themeManager) {
        mFolders = folders;
        mListener = listener;
        mThemeManager = themeManager;
    }

    /**
     * Empties the list shared with the constructor's caller, not a private copy.
     */
    public void clearRecyclerView() {
        mFolders.clear();
        notifyDataSetChanged();
    }

    public void setFolders(ArrayList<FileInfo> folders) {
        mFolders.clear();
        mFolders.addAll(folders);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transfer_vault_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        FileInfo folder = mFolders.get(position);
        holder.tvName.setText(folder.name);
        // Tinted on every bind so recycled rows follow the current theme colour.
        holder.ivIcon.setColorFilter(mThemeManager.getColor());
        // Captures the folder bound at this position, so the tap reports that folder even if the
        // list changes before a rebind.
        holder.itemView.setOnClickListener(v -> mListener.onFolderItemClick(folder));
    }

    @Override
    public int getItemCount() {
        return mFolders.size();
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvName;

        FolderViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_folder_icon);
            tvName = itemView.findViewById(R.id.tv_folder_name);
        }
    }

    public interface OnFolderItemClickListener {
        void onFolderItemClick(FileInfo folder);
    }
}
