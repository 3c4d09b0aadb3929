/*
 * Bottom sheet with two choices for how attachments are sent. Each row returns its code to the
 * target fragment through returnResult.
 */
package com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet.base.BaseBottomSheetDialogFragment;

/**
 * Whether the attachments are plain (1) or ask the recipients to e-sign them (2); returned under
 * ARG_ATTACHMENT_TYPE.
 */
public class AttachmentTypeDialog extends BaseBottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_dialog_attachment_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The codes 1 and 2 are literals that the receiving fragment must match; they are
        // delivered with RESULT_OK by the base class.
        view.findViewById(R.id.bsdi_attachment_type_plain).setOnClickListener(v -> returnResult("ARG_ATTACHMENT_TYPE", 1));
        view.findViewById(R.id.bsdi_attachment_type_e_sign).setOnClickListener(v -> returnResult("ARG_ATTACHMENT_TYPE", 2));
    }
}
