/*
 * Supplies the pages of a swipeable preview: one fragment per PreviewItem in an in-memory list,
 * each built with the ten open-source flags held on the adapter. The flags must be set before
 * fragments are created, because getItem reads them only at creation. Every created fragment is
 * registered on a shared observable and unregistered when it is destroyed, so updateFragments
 * reaches the pages that are currently alive. Each list mutation calls notifyDataSetChanged, and
 * because getItemPosition always answers POSITION_NONE, the pager then rebuilds every page from
 * the current list and flags.
 */
package com.fenvonia.ao.clean_architecture.presentation.preview;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewItem;

import java.util.ArrayList;
import java.util.Observable;

public class PreviewFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Backing list whose index order is page order; duplicates are allowed, though indexOf and
     * remove act only on the first equal item.
     */
    private final ArrayList<PreviewItem> mPreviewItems = new ArrayList<>();
    /**
     * Registry of created PreviewFragment pages, added to in getItem and removed from in
     * destroyItem.
     */
    private Observable mObservers;

    private boolean isOpenFromEmail;
    private boolean isOpenFromChat;
    private boolean isOpenFromManagedOfflineFiles;
    private boolean isOpenFromQuickEmail;
    private boolean isOpenFromVersionHistory;
    private boolean isOpenFromVault;
    private boolean isOpenFromFileInfo;
    private boolean isOpenFromVersionedCreated;
    private boolean isOpenFromMemo;
    private boolean isOpenFromShare;

    public PreviewFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mObservers = new PreviewFragmentOdservable();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as gone, so each notifyDataSetChanged discards and recreates all
        // fragments; without this, existing fragments would keep old items, paths and flags.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // position must lie between 0 and getCount()-1. The flags are copied into the fragment
        // now, so later setter calls only affect fragments built afterwards.
        PreviewFragment fragment = PreviewFragment.newInstance(mPreviewItems.get(position), isOpenFromEmail, isOpenFromChat,
                isOpenFromManagedOfflineFiles, isOpenFromQuickEmail, isOpenFromVersionHistory, isOpenFromVault,
                isOpenFromFileInfo, isOpenFromVersionedCreated, isOpenFromMemo, isOpenFromShare);
        if (null != fragment) {
            mObservers.addObserver(fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof PreviewFragment) {
            // Unregistering before the superclass tears the fragment down stops updateFragments
            // from reaching a destroyed page.
            mObservers.deleteObserver((PreviewFragment) object);
        }
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return mPreviewItems.size();
    }

    public void addPreviewItems(ArrayList<PreviewItem> previewItems) {
        // Replaces rather than appends: for a list of three items followed by a call with two,
        // getCount becomes 2.
        mPreviewItems.clear();
        mPreviewItems.addAll(previewItems);
        notifyDataSetChanged();
    }

    public void removeItem(PreviewItem previewItem) {
        // Removal matches by equals on PreviewItem; an item not in the list leaves it unchanged
        // but still triggers a rebuild.
        mPreviewItems.remove(previewItem);
        notifyDataSetChanged();
    }

    public int getPreviewItemPosition(PreviewItem item) {
        // Returns -1 when the item is absent; passing that to updateItem or getPreviewItem makes
        // ArrayList.get throw IndexOutOfBoundsException.
        return mPreviewItems.indexOf(item);
    }

    public PreviewItem getPreviewItem(int position) {
        return mPreviewItems.get(position);
    }

    public void updateFragments() {
        mObservers.notifyObservers();
    }

    public void setOpenFromEmail(boolean openFromEmail) {
        isOpenFromEmail = openFromEmail;
    }

    public void setOpenFromChat(boolean openFromChat) {
        isOpenFromChat = openFromChat;
    }

    public void setOpenFromManagedOfflineFiles(boolean openFromManagedOfflineFiles) {
        isOpenFromManagedOfflineFiles = openFromManagedOfflineFiles;
    }

    public void setOpenFromQuickEmail(boolean openFromQuickEmail) {
        isOpenFromQuickEmail = openFromQuickEmail;
    }

    public void setOpenFromVersionHistory(boolean openFromVersionHistory) {
        isOpenFromVersionHistory = openFromVersionHistory;
    }

    public boolean isOpenFromVersionHistory() {
        return isOpenFromVersionHistory;
    }

    public void setOpenFromVault(boolean openFromVault) {
        isOpenFromVault = openFromVault;
    }

    public boolean isOpenFromVault() {
        return isOpenFromVault;
    }

    public void setOpenFromFileInfo(boolean openFromFileInfo) {
        isOpenFromFileInfo = openFromFileInfo;
    }

    public void setOpenFromVersionedCreated(boolean openFromVersionedCreated) {
        isOpenFromVersionedCreated = openFromVersionedCreated;
    }

    public void setOpenFromMemo(boolean openFromMemo) {
        isOpenFromMemo = openFromMemo;
    }

    public void setOpenFromShare(boolean openFromShare) {
        isOpenFromShare = openFromShare;
    }

    public void updateItem(int position, String localPath) {
        // Mutates the stored PreviewItem in place, and the rebuild then hands the new local path
        // to a fresh fragment.
        mPreviewItems.get(position).setLocalPath(localPath);
        notifyDataSetChanged();
    }

    public void updateItemLastUpdateData(String fileId, String newDate) {

        // Only the first item whose file id matches is updated; getFileId must be non-null for
        // every item scanned, and the rebuild runs even when nothing matched.
        for (PreviewItem item : mPreviewItems) {
            if (item.getFileId().equals(fileId)) {
                item.setLastUpdateDataInMillis(newDate);
                break;
            }
        }
        notifyDataSetChanged();
    }
}
