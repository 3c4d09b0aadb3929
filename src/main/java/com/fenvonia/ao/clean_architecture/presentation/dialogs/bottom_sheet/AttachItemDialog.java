/*
 * Bottom sheet listing what can be attached. Which rows show depends on the target fragment: a
 * BaseUploadFragment target gets the folder row, and any other target, or no target, gets the
 * vault-file row. Every row's click reports its position in ITEMS plus one through the base
 * class's returnResult.
 */
package com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet.base.BaseBottomSheetDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.BaseUploadFragment;

/**
 * What to add: 1 folder, 2 file, 3 video, 4 voice, 5 photo, 6 a vault file; returned under
 * ARG_VAULT_DIALOG_BUTTON. The vault offers a folder, other screens a vault file.
 */
public class AttachItemDialog extends BaseBottomSheetDialogFragment {

    /**
     * The order is the protocol: index i reports i + 1. Reordering or inserting an id changes the
     * codes the target receives.
     */
    private static final int[] ITEMS = {R.id.bsdi_attach_folder, R.id.bsdi_attach_file, R.id.bsdi_attach_video,
            R.id.bsdi_attach_audio, R.id.bsdi_attach_photo, R.id.bsdi_attach_from_vault};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_dialog_attach_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With no target fragment the instanceof test is false, so the sheet behaves as for a
        // non-vault screen.
        boolean vault = getTargetFragment() instanceof BaseUploadFragment;
        view.findViewById(R.id.bsdi_attach_folder).setVisibility(vault ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.bsdi_attach_from_vault).setVisibility(vault ? View.GONE : View.VISIBLE);
        for (int i = 0; i < ITEMS.length; i++) {
            // Copied to a final local because the lambda cannot capture the changing loop
            // variable; each listener keeps its own code, e.g. index 2 gives 3.
            final int action = i + 1;
            view.findViewById(ITEMS[i]).setOnClickListener(v -> returnResult("ARG_VAULT_DIALOG_BUTTON", action));
        }
    }
}
