/*
 * Shows the selection count and four text buttons that pass taps to one listener. The host sets
 * the listener, calls updateItemsInformation whenever the selection changes, and picks which of
 * delete, move and select are shown. The more-actions button has no visibility setter and keeps
 * what the layout declares. The theme colors the buttons, and changeBackground colors the bar
 * itself.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.utils.ThemeManager;

/**
 * The bar under the vault list while files are picked: how many, and more actions, move,
 * delete and (when picking attachments) select.
 */
public class VaultBottomBar extends LinearLayout {

    /**
     * Implemented by the host screen; each method matches one button of the bar.
     */
    public interface OnVaultBottomViewClickListener {
        void onBottomBarMoreActionsClick();

        void onBottomBarMoveActionClick();

        void onBottomBarDeleteActionClick();

        void onBottomBarSelectAsAttachmentClick();
    }

    private final TextView mTvCount;
    private final TextView mTvMore;
    private final TextView mTvMove;
    private final TextView mTvDelete;
    private final TextView mTvSelect;

    public VaultBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_vault_bottom_bar, this, true);
        mTvCount = findViewById(R.id.tv_vault_bottom_bar_count);
        mTvMore = findViewById(R.id.tv_vault_bottom_bar_more);
        mTvMove = findViewById(R.id.tv_vault_bottom_bar_move);
        mTvDelete = findViewById(R.id.tv_vault_bottom_bar_delete);
        mTvSelect = findViewById(R.id.tv_vault_bottom_bar_select);
    }

    /**
     * Each button gets its own click lambda holding the listener, so calling this again replaces
     * all four; no field keeps the listener.
     */
    public void setClickListener(OnVaultBottomViewClickListener listener) {
        mTvMore.setOnClickListener(v -> listener.onBottomBarMoreActionsClick());
        mTvMove.setOnClickListener(v -> listener.onBottomBarMoveActionClick());
        mTvDelete.setOnClickListener(v -> listener.onBottomBarDeleteActionClick());
        mTvSelect.setOnClickListener(v -> listener.onBottomBarSelectAsAttachmentClick());
    }

    /**
     * The localized pattern receives the count as its format argument, so a selection of 3 files
     * fills the pattern's number slot with 3.
     */
    public void updateItemsInformation(int count) {
        mTvCount.setText(String.format(AOApplication.getApplication(getContext())
                .getLocalisedString(R.string.vault_selected_count), count));
    }

    public void changeBackground(int color) {
        setBackgroundColor(color);
    }

    /**
     * The count text is not tinted; only the four action buttons take the theme color.
     */
    public void applyTheme(ThemeManager themeManager) {
        mTvMore.setTextColor(themeManager.getColor());
        mTvMove.setTextColor(themeManager.getColor());
        mTvDelete.setTextColor(themeManager.getColor());
        mTvSelect.setTextColor(themeManager.getColor());
    }

    /**
     * Hidden buttons use GONE, so the remaining buttons close up in the bar instead of leaving
     * empty space.
     */
    public void setDeleteButtonVisibility(boolean visible) {
        mTvDelete.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMoveButtonVisibility(boolean visible) {
        mTvMove.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setSelectAttachmentVisibility(boolean visible) {
        mTvSelect.setVisibility(visible ? VISIBLE : GONE);
    }
}
