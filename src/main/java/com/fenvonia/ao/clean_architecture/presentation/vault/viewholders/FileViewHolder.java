/*
 * Binds one vault file row or grid cell in a RecyclerView and routes its clicks to an
 * OnFileActionListener. The view type passed in is a layout resource id. It decides which child
 * views are looked up, which listeners are attached, and how theming, binding and choice-mode
 * highlighting behave. The constructor must run findViews, then setListeners, then applyTheme,
 * because the last two use the fields findViews fills. bindTo stores the current item for click
 * handling and picks the offline or vault binding path; both paths finish in handleChoiceMode.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.vault.OnFileActionListener;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.BaseFileItem;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFileVersioned;
import com.fenvonia.ao.clean_architecture.presentation.vault.views.LargePreviewView;
import com.fenvonia.ao.clean_architecture.presentation.vault.views.SmallPreviewView;
import com.fenvonia.ao.ui.views.HelveticaNeueTextView;
import com.fenvonia.ao.ui.views.IconedTextView;
import com.fenvonia.ao.utils.Drawing;
import com.fenvonia.ao.utils.ThemeManager;

public class FileViewHolder extends RecyclerView.ViewHolder {

    private HelveticaNeueTextView mHtvName;
    private HelveticaNeueTextView mHtvUploadedTime;
    private ImageView mIvAction;
    private BaseFileItem mItem;
    private SmallPreviewView mSpvIcon;
    private LargePreviewView mLpvIcon;
    private IconedTextView mItvGridIcon;
    private View mVwGridOverlayChoiceMode;
    private LinearLayout mLlUploadedTime;
    /**
     * Layout resource id of the inflated view, compared against list_item_grid_file and
     * list_item_linear_folder_file throughout.
     */
    private int mViewType;
    private TextView mTvOfflineFileIcon;
    private TextView mTvOfflineFileBigIcon;
    /**
     * Fixed for each holder; selects bindOfflineFileTo instead of bindVaultFileTo.
     */
    private boolean isOfflineFile;
    private TextView tvVersioned;

    /**
     * Shared by all holders and rewritten by every applyTheme call from the same color resources.
     * handleChoiceMode reads them for non-grid layouts.
     */
    private static int COLOR_CHOICE_MODE_LINEAR;
    private static int COLOR_DEFAULT_BACKGROUND_LINEAR;

    public FileViewHolder(View itemView, int viewType, OnFileActionListener fileActionListener, ThemeManager themeManager, boolean isOfflineFile) {
        super(itemView);
        mViewType = viewType;
        this.isOfflineFile = isOfflineFile;
        findViews();
        setListeners(fileActionListener);
        applyTheme(themeManager);
    }

    private void findViews() {
        mHtvName = itemView.findViewById(R.id.htv_list_item_file_name);
        mIvAction = itemView.findViewById(R.id.iv_list_item_file_action);
        mSpvIcon = itemView.findViewById(R.id.vspv_list_item_file_preview);
        mTvOfflineFileIcon = itemView.findViewById(R.id.tv_offline_file);
        // Fields found only for some layouts stay null for the others, so later code reaches them
        // only under the same view-type checks.
        if (mViewType == R.layout.list_item_linear_folder_file) {
            mHtvUploadedTime = itemView.findViewById(R.id.htv_list_item_file_uploaded_time);
            mTvOfflineFileBigIcon = itemView.findViewById(R.id.ifawtv_offline_file_big_icon);
            mLlUploadedTime = itemView.findViewById(R.id.ll_uploaded_time);
        }
        if (mViewType == R.layout.list_item_grid_file) {
            mVwGridOverlayChoiceMode = itemView.findViewById(R.id.vw_grid_item_vault_overlay_choice_mode);
            mItvGridIcon = itemView.findViewById(R.id.itv_grid_item_file_icon);
            mLpvIcon = itemView.findViewById(R.id.vlpv_grid_item_file_preview);
        }
        if (mViewType == R.layout.list_item_grid_file || mViewType == R.layout.list_item_linear_folder_file) {
            tvVersioned = itemView.findViewById(R.id.tv_list_item_vault_versioned);
        }
    }

    private void setListeners(final OnFileActionListener fileActionListener) {
        // The action icon opens the more-actions menu, while tapping the preview goes through the
        // selection path.
        mIvAction.setOnClickListener(view -> handleClick(true, fileActionListener));
        if (mViewType == R.layout.list_item_grid_file) {
            mLpvIcon.setOnClickListener(view -> handleClick(false, fileActionListener));
        } else {
            mSpvIcon.setOnClickListener(view -> handleClick(false, fileActionListener));
        }
    }

    private void handleClick(boolean isMoreActionsRequired, OnFileActionListener fileActionListener) {
        // NO_POSITION occurs when the holder has been removed or the adapter is mid-update. The
        // click is then dropped rather than reported with an invalid index.
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (isMoreActionsRequired) {
            fileActionListener.onFileMoreActionsClick(mItem, position);
        } else {
            // A preview click on a selected item reports onFileClick, and on an unselected one
            // reports onFileLongClick, so the listener can toggle selection.
            if (mItem.isSelected()) {
                fileActionListener.onFileClick(mItem, position, itemView);
            } else {
                fileActionListener.onFileLongClick(mItem, position, itemView);
            }
        }
    }

    private void applyTheme(ThemeManager themeManager) {
        if (mViewType == R.layout.list_item_grid_file) {
            mItvGridIcon.setTextColor(themeManager.getColor());
        }
        mIvAction.setImageDrawable(Drawing.createDrawableSelector(
                itemView.getContext(),
                R.drawable.ic_vault_file_actions,
                themeManager.getColorDisabled(),
                themeManager.getColor()
        ));
        if (mViewType == R.layout.list_item_grid_file) {
            mLpvIcon.applyTheme(themeManager);
        } else {
            mSpvIcon.applyTheme(themeManager);
        }
        if (mViewType == R.layout.list_item_grid_file || mViewType == R.layout.list_item_linear_folder_file) {
            tvVersioned.setTextColor(themeManager.getColor());
        }
        // The colors are resolved here because a Context is needed; handleChoiceMode uses them
        // later.
        COLOR_CHOICE_MODE_LINEAR = ContextCompat.getColor(itemView.getContext(), R.color.overlay_vault_choice_mode);
        COLOR_DEFAULT_BACKGROUND_LINEAR = ContextCompat.getColor(itemView.getContext(), R.color.scheme_color_white);
    }

    public void bindTo(BaseFileItem item, boolean isChoiceModeEnabled, int itemType) {
        mItem = item;
        // mItem is stored first because click handling reads it, whatever binding path follows.
        if (isOfflineFile)
            bindOfflineFileTo(item, isChoiceModeEnabled, itemType);
        else
            bindVaultFileTo(item, isChoiceModeEnabled, itemType);
    }

    private void bindOfflineFileTo(BaseFileItem item, boolean isChoiceModeEnabled, int itemType) {
        if (mViewType == R.layout.list_item_grid_file) {
            mLpvIcon.updateChildState(item, isChoiceModeEnabled);
        } else {
            mSpvIcon.updateChildState(item, isChoiceModeEnabled, false);
        }
        mHtvName.setText(item.getName());
        if (mViewType == R.layout.list_item_grid_file) {
            mItvGridIcon.setText(item.getMimeType().getIconResource());
        } else if (mViewType == R.layout.list_item_linear_folder_file) {
            mTvOfflineFileBigIcon.setVisibility(View.VISIBLE);
            mLlUploadedTime.setVisibility(View.GONE);
        } else {
            mTvOfflineFileIcon.setVisibility(View.VISIBLE);
        }
        // Only the grid and linear folder layouts contain the versioned label
        if (tvVersioned != null)
            tvVersioned.setVisibility(View.GONE);
        handleChoiceMode(isChoiceModeEnabled, item.isSelected());
    }

    private void bindVaultFileTo(BaseFileItem item, boolean isChoiceModeEnabled, int itemType) {
        if (mViewType == R.layout.list_item_grid_file) {
            mLpvIcon.updateChildState(item, isChoiceModeEnabled);
        } else {
            mSpvIcon.updateChildState(item, isChoiceModeEnabled, false);
        }
        mHtvName.setText(item.getName());
        if (mViewType == R.layout.list_item_grid_file) {
            mItvGridIcon.setText(item.getMimeType().getIconResource());
        } else if (mViewType == R.layout.list_item_linear_folder_file) {
            // Item types 5 and 6 show the file size instead of the upload date
            if (itemType == 5 || itemType == 6) {
                mHtvUploadedTime.setVisibility(View.VISIBLE);

                // A VaultFile is required here; any other BaseFileItem makes this cast throw
                // ClassCastException.
                VaultFile vaultFile = ((VaultFile) item);
                String fileSize = calculateFileSize(itemView.getContext(), vaultFile.getSizeMB());
                mHtvUploadedTime.setText(fileSize);

            } else {
                if (((VaultFile) item).getUploadedDate() != null) {
                    mHtvUploadedTime.setVisibility(View.VISIBLE);

                    String timeFormat;
                    // Files and folders use different string templates, each taking the date
                    // string as its one argument.
                    if (item.isFile())
                        timeFormat = mHtvUploadedTime.getContext().getString(R.string.text_vault_file_uploaded_template);
                    else
                        timeFormat = mHtvUploadedTime.getContext().getString(R.string.text_vault_folder_created_template);

                    mHtvUploadedTime.setText(String.format(timeFormat, ((VaultFile) item).getUploadedDate()));
                } else {
                    mHtvUploadedTime.setVisibility(View.GONE);
                }
            }
        }
        // A non-null local path marks a copy stored on the device and shows the offline marker.
        if (((VaultFile) item).getLocalPath() == null) {
            if (mTvOfflineFileIcon != null)
                mTvOfflineFileIcon.setVisibility(View.GONE);
        } else {
            mTvOfflineFileIcon.setVisibility(View.VISIBLE);
        }
        if (mViewType == R.layout.list_item_grid_file || mViewType == R.layout.list_item_linear_folder_file) {
            if (item.isFile()) {
                // For files in these layouts getVersioned must not return null. The label shows
                // only when isCurrentVersion is true.
                VaultFileVersioned versioned = ((VaultFile) item).getVersioned();
                tvVersioned.setVisibility(versioned.isCurrentVersion() ? View.VISIBLE : View.GONE);
            } else {
                tvVersioned.setVisibility(View.GONE);
            }
        }
        handleChoiceMode(isChoiceModeEnabled, item.isSelected());
    }

    private void handleChoiceMode(boolean isChoiceModeVisible, boolean isItemSelected) {
        // The action icon is hidden while choosing, and previews are clickable only in choice
        // mode, so preview taps reach handleClick only then.
        mIvAction.setVisibility(isChoiceModeVisible ? View.GONE : View.VISIBLE);
        if (mViewType == R.layout.list_item_grid_file) {
            mLpvIcon.setClickable(isChoiceModeVisible);
        } else {
            mSpvIcon.setClickable(isChoiceModeVisible);
        }
        // Grid cells mark selection with an overlay view; other layouts use the row's background
        // color.
        if (mViewType == R.layout.list_item_grid_file) {
            if (isChoiceModeVisible) {
                if (isItemSelected) {
                    mVwGridOverlayChoiceMode.setVisibility(View.VISIBLE);
                } else {
                    mVwGridOverlayChoiceMode.setVisibility(View.GONE);
                }
            } else {
                mVwGridOverlayChoiceMode.setVisibility(View.GONE);
            }
        } else {
            if (isChoiceModeVisible) {
                if (isItemSelected) {
                    itemView.setBackgroundColor(COLOR_CHOICE_MODE_LINEAR);
                } else {
                    itemView.setBackgroundColor(COLOR_DEFAULT_BACKGROUND_LINEAR);
                }
            } else {
                itemView.setBackgroundColor(COLOR_DEFAULT_BACKGROUND_LINEAR);
            }
        }
    }

    private static String calculateFileSize(Context context, String mb) {
        // A null size and a zero size both show the empty-size message. A non-numeric string makes
        // parseDouble throw NumberFormatException.
        if (mb == null) return context.getString(R.string.msg_vault_nullable_file_size);

        double dMb = Double.parseDouble(mb);
        String unit;

        if (dMb == 0.0) return context.getString(R.string.msg_vault_nullable_file_size);

        // Values are rounded to two decimals with ceil(x - 0.5), which rounds to the nearest value
        // with exact halves going down. Under 1 MB, 0.5 becomes 500.0 KB, with 1 MB counted as
        // 1000 KB. From 1 to under 1000 MB, 12.346 becomes 12.35 MB. At 1000 MB or more, 2500
        // becomes 2.5 GB.
        if (dMb < 1) {
            dMb = ((double) ((long) Math.ceil(dMb * 100000 - 0.5))) / 100;
            unit = context.getString(R.string.kb);
        } else if (dMb < 1000) {
            dMb = ((double) ((long) Math.ceil(dMb * 100 - 0.5))) / 100;
            unit = context.getString(R.string.mb);
        } else {
            dMb = ((double) ((long) Math.ceil(dMb / 10 - 0.5))) / 100;
            unit = context.getString(R.string.gb);
        }

        // String.valueOf prints the double, so whole values keep a trailing ".0", as in "500.0".
        return String.format(context.getString(R.string.msg_vault_file_size), String.valueOf(dMb), unit);
    }
}
