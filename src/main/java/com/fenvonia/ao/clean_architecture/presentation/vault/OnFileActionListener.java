package com.fenvonia.ao.clean_architecture.presentation.vault;

import android.view.View;

import com.fenvonia.ao.clean_architecture.presentation.vault.entity.BaseFileItem;

/**
 * Taps on a file row: a tap, a long tap and the row's more-actions button.
 */
public interface OnFileActionListener {

    void onFileClick(BaseFileItem item, int position, View itemView);

    void onFileLongClick(BaseFileItem item, int position, View itemView);

    void onFileMoreActionsClick(BaseFileItem item, int position);
}
