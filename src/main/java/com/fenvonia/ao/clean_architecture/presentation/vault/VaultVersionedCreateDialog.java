package com.fenvonia.ao.clean_architecture.presentation.vault;

import android.content.Intent;
import android.os.Parcelable;

import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;

/**
 * Asks whether a file named like one in the folder becomes a new version of it. Both buttons give
 * back the create arguments (ARG_VAULT_VERSIONED_CREATE_ARGUMENTS) the dialog was built with.
 */
public class VaultVersionedCreateDialog extends AlertDialogFragment {

    @Override
    protected Intent createButtonClickedResult(int which) {
        Parcelable arguments = getArguments().getParcelable("ARG_VAULT_VERSIONED_CREATE_ARGUMENTS");
        return new Intent().putExtra("ARG_VAULT_VERSIONED_CREATE_ARGUMENTS", arguments);
    }
}
