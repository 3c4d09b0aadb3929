/*
 * Bottom sheet with two reply choices. Each choice hands the same key to the base class's
 * returnResult with its own code, so the caller tells them apart only by that integer.
 */
package com.fenvonia.ao.clean_architecture.presentation.item_details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet.base.BaseBottomSheetDialogFragment;

/**
 * Replying to an email: with its text quoted (1) or without (2); returned under
 * ARG_REPLY_EMAIL_DIALOG_BUTTON.
 */
public class ReplyEmailBootomActionsDiaolg extends BaseBottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_dialog_reply_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Code 1 is the reply that quotes the email.
        view.findViewById(R.id.bsdi_reply_email_quote).setOnClickListener(v -> returnResult("ARG_REPLY_EMAIL_DIALOG_BUTTON", 1));
        // Code 2 is the reply without the quote.
        view.findViewById(R.id.bsdi_reply_email_no_quote).setOnClickListener(v -> returnResult("ARG_REPLY_EMAIL_DIALOG_BUTTON", 2));
    }
}
