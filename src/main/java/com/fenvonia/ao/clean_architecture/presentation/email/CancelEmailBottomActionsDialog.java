/*
 * Bottom sheet shown when leaving an unsent email. Each button returns its code to the target
 * fragment through returnResult.
 */
package com.fenvonia.ao.clean_architecture.presentation.email;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet.base.BaseBottomSheetDialogFragment;

/**
 * Leaving an unsent email: discard it (1) or keep it as a draft (2); returned under
 * ARG_CANCEL_EMAIL_DIALOG_BUTTON.
 */
public class CancelEmailBottomActionsDialog extends BaseBottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_dialog_cancel_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The codes 1 and 2 must match what the target fragment checks; the base class delivers
        // them with RESULT_OK.
        view.findViewById(R.id.bsdi_cancel_email_discard).setOnClickListener(v -> returnResult("ARG_CANCEL_EMAIL_DIALOG_BUTTON", 1));
        view.findViewById(R.id.bsdi_cancel_email_save).setOnClickListener(v -> returnResult("ARG_CANCEL_EMAIL_DIALOG_BUTTON", 2));
    }
}
