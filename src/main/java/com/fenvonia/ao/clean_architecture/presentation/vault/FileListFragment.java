/*
 * Base for screens that list files of one type T in a RecyclerView. A subclass calls setUpList
 * once with its list, then showItems with each new set of items. Row taps and the holder's
 * callbacks go to onItemClicked or onRemoveClicked; the subclass may then call
 * showRemoveConfirmation, and a confirmed dialog comes back through onActivityResult as
 * onRemoveConfirmed. mItems is the single list that both the adapter and the click handlers read.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.BaseView;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.BaseFileItem;
import com.fenvonia.ao.clean_architecture.presentation.vault.viewholders.FileViewHolder;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of files (the offline copies, the versions of a vault file): a tap opens a file, the row's
 * action button asks to remove it.
 */
public abstract class FileListFragment<T extends BaseFileItem> extends BaseFragment implements BaseView, OnFileActionListener {

    private static final int REQUEST_CONFIRM_REMOVE = 30;

    private final boolean mIsOfflineFile;
    private final int mSortType;
    private final List<T> mItems = new ArrayList<>();
    /**
     * Uses one row layout for every item and reads mItems directly, so showItems is the only way
     * the rows change.
     */
    private final RecyclerView.Adapter<FileViewHolder> mAdapter = new RecyclerView.Adapter<FileViewHolder>() {
        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_linear_folder_file, parent, false);
            FileViewHolder holder = new FileViewHolder(view, R.layout.list_item_linear_folder_file,
                    FileListFragment.this, mThemeManager, mIsOfflineFile);
            view.setOnClickListener(v -> {
                // The position is NO_POSITION while a row is being removed or is not yet laid out;
                // such taps are dropped instead of reading a bad index.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClicked(mItems.get(holder.getAdapterPosition()));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(FileViewHolder holder, int position) {
            // Choice mode is always off in these lists.
            holder.bindTo(mItems.get(position), false, mSortType);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    };

    /** sortType: the VaultSortType whose date the rows show. */
    protected FileListFragment(boolean isOfflineFile, int sortType) {
        mIsOfflineFile = isOfflineFile;
        mSortType = sortType;
    }

    protected abstract void onItemClicked(T item);

    protected abstract void onRemoveClicked(T item);

    /**
     * Gets no item; a subclass has to remember which item its onRemoveClicked asked about.
     */
    protected abstract void onRemoveConfirmed();

    protected void setUpList(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
    }

    protected void showItems(List<T> items) {
        // The items are copied in, so later changes to the caller's list do not reach the adapter
        // until showItems is called again.
        mItems.clear();
        mItems.addAll(items);
        mAdapter.notifyDataSetChanged();
    }

    protected void showRemoveConfirmation(String message) {
        showAlert(DialogArgumentsBuilder.builder(mLocalisationManager)
                .setMessage(message)
                .setPositiveButtonMessage(R.string.misc_delete)
                .setNegativeButtonMessage(R.string.misc_cancel), REQUEST_CONFIRM_REMOVE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a positive answer to the remove dialog calls onRemoveConfirmed; cancelling leaves
        // the item in place.
        if (requestCode == REQUEST_CONFIRM_REMOVE && resultCode == AlertDialogFragment.RESULT_OK) {
            onRemoveConfirmed();
        }
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
        // Rebinds every row; each holder was built with mThemeManager.
        mAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onFileClick(BaseFileItem item, int position, View itemView) {
        // The casts assume the holder reports the item it was bound to, which came from mItems and
        // so is a T.
        onItemClicked((T) item);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onFileLongClick(BaseFileItem item, int position, View itemView) {
        // A long tap does the same as a tap in these lists.
        onItemClicked((T) item);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onFileMoreActionsClick(BaseFileItem item, int position) {
        onRemoveClicked((T) item);
    }
}
