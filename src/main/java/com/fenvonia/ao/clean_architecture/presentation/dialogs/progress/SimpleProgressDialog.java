/*
 * Indeterminate spinner with the PROGRESS_TEXT argument beside it; with no such key, the text line
 * is hidden.
 */
package com.fenvonia.ao.clean_architecture.presentation.dialogs.progress;

import androidx.appcompat.app.AlertDialog;

public class SimpleProgressDialog extends ProcessingProgressDialog {

    @Override
    protected boolean isDeterminate() {
        return false;
    }

    @Override
    protected void bind(AlertDialog.Builder builder) {
        setMessage(requireArguments().getString("PROGRESS_TEXT"));
    }
}
