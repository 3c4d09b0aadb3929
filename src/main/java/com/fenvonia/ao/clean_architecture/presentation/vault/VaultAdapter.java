/*
 * Keeps the folder's files in mFiles, sorted by mComparator, and shows them under a header row at
 * position 0, so adapter position p holds mFiles[p - 1]. refreshFiles replaces and re-sorts the
 * whole list, and sortData re-sorts it in a new order. refreshFile and deleteFiles change items in
 * place without re-sorting. View types are layout resource ids, which lets onCreateViewHolder
 * inflate the type directly. Taps on file rows go to the OnFileActionListener, and a tap on the
 * header goes to the OnSectionClickListener.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault.utils.VaultSortType;
import com.fenvonia.ao.clean_architecture.presentation.vault.viewholders.FileViewHolder;
import com.fenvonia.ao.utils.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The files of the open vault folder, under a header row that shows the order and opens the
 * sort choice. Rows are drawn as a list or as a grid.
 */
public class VaultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnSectionClickListener {
        void onSortClick(int sortType);
    }

    /**
     * The header's layout id doubles as its view type, so it never clashes with the two file-row
     * layouts.
     */
    private static final int TYPE_SECTION = R.layout.list_item_vault_section;

    private final OnFileActionListener mFileActionListener;
    private final OnSectionClickListener mSectionClickListener;
    private final ThemeManager mThemeManager;
    private final boolean isSelectMode;
    private final List<VaultFile> mFiles = new ArrayList<>();
    private int mLayoutManagerType;
    private boolean isChoiceMode;
    private int mSortType = VaultSortType.NAME_ASC;
    /**
     * Starts as name ascending, matching mSortType. The header shows the type but the list is
     * ordered by the comparator, so sortData needs a comparator that fits its sortType.
     */
    private Comparator<VaultFile> mComparator = VaultSortType.comparator(VaultSortType.NAME_ASC);

    public VaultAdapter(OnFileActionListener fileActionListener, OnSectionClickListener sectionClickListener,
                        int layoutManagerType, ThemeManager themeManager, boolean isSelectMode) {
        mFileActionListener = fileActionListener;
        mSectionClickListener = sectionClickListener;
        mLayoutManagerType = layoutManagerType;
        mThemeManager = themeManager;
        this.isSelectMode = isSelectMode;
    }

    public void setLayoutManagerType(int layoutManagerType) {
        mLayoutManagerType = layoutManagerType;
        notifyDataSetChanged();
    }

    public void refreshFiles(List<VaultFile> files) {
        mFiles.clear();
        mFiles.addAll(files);
        Collections.sort(mFiles, mComparator);
        notifyDataSetChanged();
    }

    public void refreshSomeFiles(List<VaultFile> files) {
        for (VaultFile file : files) {
            refreshFile(file);
        }
    }

    public void refreshFile(VaultFile file) {
        for (int i = 0; i < mFiles.size(); i++) {
            if (mFiles.get(i).getId().equals(file.getId())) {
                mFiles.set(i, file);
                // Offset by one for the header, so the file at index 1 is redrawn at position 2.
                // Only the first file with that id is replaced, an unknown id changes nothing, and
                // the list is not re-sorted.
                notifyItemChanged(i + 1);
                return;
            }
        }
    }

    public void deleteFiles(ArrayList<String> fileIds) {
        // Walking backwards means a removal only shifts items that were already checked.
        for (int i = mFiles.size() - 1; i >= 0; i--) {
            if (fileIds.contains(mFiles.get(i).getId())) {
                mFiles.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public void setChoiceMode(boolean choiceMode) {
        // No rebind happens here; rows pick up the new mode the next time they are bound.
        isChoiceMode = choiceMode;
    }

    @SuppressWarnings("unchecked")
    public void sortData(int sortType, Comparator comparator) {
        mSortType = sortType;
        mComparator = comparator;
        Collections.sort(mFiles, mComparator);
        notifyDataSetChanged();
    }

    public List<VaultFile> getFileList() {
        // Returns a copy, so callers cannot change mFiles.
        return new ArrayList<>(mFiles);
    }

    public boolean isSectionPosition(int position) {
        return getItemViewType(position) == TYPE_SECTION;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_SECTION;
        }
        return mLayoutManagerType == VaultFragment.GRID_LAYOUT_MANAGER
                ? R.layout.list_item_grid_file : R.layout.list_item_linear_folder_file;
    }

    @Override
    public int getItemCount() {
        // An empty folder shows no header at all: 0 files give 0 rows, and 3 files give 4.
        return mFiles.isEmpty() ? 0 : mFiles.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == TYPE_SECTION) {
            return new RecyclerView.ViewHolder(view) {
            };
        }
        FileViewHolder holder = new FileViewHolder(view, viewType, mFileActionListener, mThemeManager, false);
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            // position > 0 skips both the header and the NO_POSITION (-1) of a row being removed;
            // position 2 maps to mFiles.get(1).
            if (position > 0) {
                mFileActionListener.onFileClick(mFiles.get(position - 1), position, v);
            }
        });
        view.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (position > 0) {
                mFileActionListener.onFileLongClick(mFiles.get(position - 1), position, v);
            }
            // Returning true consumes the long tap, so no plain tap follows it.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            TextView title = holder.itemView.findViewById(R.id.tv_vault_section_sort);
            title.setText(AOApplication.getApplication(title.getContext()).getLocalisedString(VaultSortType.title(mSortType)));
            title.setTextColor(mThemeManager.getColor());
            // The header tap reports mSortType as it was at this bind; sortData rebinds every row,
            // so the value stays current.
            holder.itemView.setOnClickListener(v -> mSectionClickListener.onSortClick(mSortType));
            return;
        }
        ((FileViewHolder) holder).bindTo(mFiles.get(position - 1), isChoiceMode, mSortType);
        if (isSelectMode) {
            // In select mode every file row hides its action icon; isSelectMode is fixed at
            // construction, so all rows are treated alike.
            holder.itemView.findViewById(R.id.iv_list_item_file_action).setVisibility(View.GONE);
        }
    }
}
