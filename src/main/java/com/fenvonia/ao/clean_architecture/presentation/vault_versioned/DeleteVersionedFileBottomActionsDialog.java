/*
 * Bottom sheet that reports to the fragment that opened it which of two delete choices was tapped.
 * If the sheet closes without a choice, it sends a cancel instead. The flag set by a choice is
 * what tells onDismiss which case happened.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault_versioned;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet.base.BaseBottomSheetDialogFragment;

/**
 * Deleting a versioned file: 1 this version, 2 the file with all its versions, returned as
 * ARG_DELETE_VERSIONED_FILE_DIALOG_BUTTON. Closing without a choice sends RESULT_CANCELED.
 */
public class DeleteVersionedFileBottomActionsDialog extends BaseBottomSheetDialogFragment {

    /**
     * Set when a button is tapped and read in onDismiss, so no cancel follows a real choice.
     */
    private boolean isActionSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_dialog_delete_versioned_file, container, false);
        view.findViewById(R.id.bsdi_delete_current_version).setOnClickListener(v -> choose(1));
        view.findViewById(R.id.bsdi_delete_all_versions).setOnClickListener(v -> choose(2));
        return view;
    }

    private void choose(int button) {
        isActionSelected = true;
        returnResult("ARG_DELETE_VERSIONED_FILE_DIALOG_BUTTON", button);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // With no target fragment there is no one to notify, so nothing is sent.
        if (!isActionSelected && getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
        }
    }
}
