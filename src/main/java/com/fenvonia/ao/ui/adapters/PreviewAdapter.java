/*
 * Keeps an ordered list of attachments for an old-style list adapter and draws each one with
 * PreviewViewHolder.bindPreview at the small size. Every change to the list, or to the set of
 * loading ids, ends in notifyDataSetChanged. That method is overridden so it also reports the new
 * item count to the optional listener. addStreamUrl and updateOfflineFileStatus update the listed
 * files in place by matching id, instead of replacing them.
 */
package com.fenvonia.ao.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenvonia.ao.R;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.ui.adapters.preview.PreviewViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Attachment previews for HorizontalListView: thumbnail, name and an offline mark. Files whose
 * media stream is being fetched show a progress until their id is removed.
 */
public class PreviewAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * getFiles returns this live list, so changes made through it skip notifyDataSetChanged and
     * the count listener.
     */
    private final List<FileInfo> mFiles = new ArrayList<>();
    private final Set<String> mLoadingFileIds = new HashSet<>();
    private OnItemsCountChangeListener mOnItemsCountChangeListener;

    public PreviewAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemsCountChangeListener(OnItemsCountChangeListener listener) {
        mOnItemsCountChangeListener = listener;
    }

    public List<FileInfo> getFiles() {
        return mFiles;
    }

    public void add(FileInfo fileInfo) {
        mFiles.add(fileInfo);
        notifyDataSetChanged();
    }

    public void add(List<FileInfo> files) {
        mFiles.addAll(files);
        notifyDataSetChanged();
    }

    /**
     * Replaces the files from position on with the given ones.
     */
    public void replaceFiles(int position, List<FileInfo> files) {
        // Math.min clamps the cut point, so a position past the end keeps every file and only
        // appends. With 3 files, position 1 keeps the first and appends the rest, while position 5
        // keeps all 3. A negative position makes subList throw.
        mFiles.subList(Math.min(position, mFiles.size()), mFiles.size()).clear();
        mFiles.addAll(files);
        notifyDataSetChanged();
    }

    public void clear() {
        mFiles.clear();
        notifyDataSetChanged();
    }

    public void removeFileId(String fileId) {
        mLoadingFileIds.remove(fileId);
        notifyDataSetChanged();
    }

    public void clearAllFileIds() {
        mLoadingFileIds.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the stream onto every listed file with the same id, not just the first. Listed files
     * with a null id never match, and a null fileInfo.id matches nothing.
     */
    public void addStreamUrl(FileInfo fileInfo) {
        for (FileInfo file : mFiles) {
            if (file.id != null && file.id.equals(fileInfo.id)) file.stream = fileInfo.stream;
        }
        notifyDataSetChanged();
    }

    /**
     * Same id matching as addStreamUrl. A non-null localPath makes bindPreview show the offline
     * mark on the next draw.
     */
    public void updateOfflineFileStatus(String fileId, String localPath) {
        for (FileInfo file : mFiles) {
            if (file.id != null && file.id.equals(fileId)) file.localPath = localPath;
        }
        notifyDataSetChanged();
    }

    /**
     * Overridden so every mutator reports the count, even when it is unchanged, as in
     * removeFileId.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mOnItemsCountChangeListener != null) {
            mOnItemsCountChangeListener.onItemsCountChanged(mFiles.size());
        }
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public FileInfo getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across replaceFiles or clear.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_preview, parent, false);
        FileInfo file = mFiles.get(position);
        // Loading is decided per draw from the id set, and false picks the small preview size.
        PreviewViewHolder.bindPreview(view, file, mLoadingFileIds.contains(file.id), false);
        return view;
    }

    public interface OnItemsCountChangeListener {
        void onItemsCountChanged(int count);
    }

    public interface OnESignStatusChangeListener {
        void onAcceptClicked(FileInfo fileInfo);

        void onRejectClicked(FileInfo fileInfo);
    }
}
