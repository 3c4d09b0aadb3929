package com.fenvonia.ao.clean_architecture.presentation.vault;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;

/**
 * What to do with the picked vault files: send them by email, by quick email or in a memo, or
 * attach them. The arguments' flags tell which choices show; the positive button gives back the
 * chosen one as the same four flags.
 */
public class SelectAsAttachmentDialog extends AlertDialogFragment {

    private static final String[] KEYS = {"ARG_SEND_BY_EMAIL", "ARG_SEND_BY_QUICK_EMAIL", "ARG_SELECT_AS_ATTACHMENT",
            "ARG_SEND_BY_MEMO"};
    private static final int[] IDS = {R.id.rb_send_by_email, R.id.rb_send_by_quick_email, R.id.rb_select_as_attachment,
            R.id.rb_send_by_memo};

    private final RadioButton[] mButtons = new RadioButton[IDS.length];

    @Override
    public void initContentComponents(@NonNull Bundle arguments) {
        super.initContentComponents(arguments);
        mViewLayoutId = R.layout.dialog_select_as_attachment;
    }

    @Override
    protected void findViews(@NonNull AlertDialog dialog) {
        boolean checked = false;
        for (int i = 0; i < IDS.length; i++) {
            mButtons[i] = dialog.findViewById(IDS[i]);
            boolean visible = getArguments().getBoolean(KEYS[i]);
            mButtons[i].setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible && !checked) {
                mButtons[i].setChecked(true);
                checked = true;
            }
        }
    }

    @Override
    protected Intent createButtonClickedResult(int which) {
        Intent intent = new Intent();
        for (int i = 0; i < IDS.length; i++) {
            intent.putExtra(KEYS[i], mButtons[i] != null && mButtons[i].isChecked());
        }
        return intent;
    }
}
