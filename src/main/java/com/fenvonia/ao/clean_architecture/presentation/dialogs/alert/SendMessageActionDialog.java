/*
 * Offers a choice between sending a message and sending then forwarding it, and returns the choice
 * to the caller in an Intent. findViews must run before setListeners, which registers this dialog
 * as the click handler of both views. onClick turns the tapped view into SEND or SEND_AND_FORWARD.
 */
package com.fenvonia.ao.clean_architecture.presentation.dialogs.alert;

import android.content.Intent;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.appcompat.app.AlertDialog;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.ui.views.HelveticaNeueTextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SendMessageActionDialog extends AlertDialogFragment implements View.OnClickListener {
    public static final String TAG = "SendMessageActionDialog";

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SEND, SEND_AND_FORWARD})
    public @interface Action {
    }

    /**
     * These are the same numeric values as ChatTextMessageLongClickDialog's COPY and QUOTE. A
     * receiver must therefore know which dialog produced a result before interpreting the code.
     */
    public static final int SEND = 101;
    public static final int SEND_AND_FORWARD = 102;

    private HelveticaNeueTextView mHtvSend, mHtvSendAndForward;

    @Override
    protected void findViews(AlertDialog dialog) {
        mHtvSend = dialog.findViewById(R.id.tv_send_message);
        mHtvSendAndForward = dialog.findViewById(R.id.tv_send_message_and_forward);
    }

    @Override
    protected void setListeners() {
        mHtvSend.setOnClickListener(this);
        mHtvSendAndForward.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        @SendMessageActionDialog.Action
        int action;
        switch (v.getId()) {
            case R.id.tv_send_message:
                action = SEND;
                break;
            case R.id.tv_send_message_and_forward:
                action = SEND_AND_FORWARD;
                break;
            default:
                // Reached only by a view that has no case above; a new option needs its own case
                // here.
                throw new IllegalArgumentException("Add action for view: " + v.toString());
        }

        Intent resultIntent = new Intent();
        // Only the action code is returned, under ARG_SEND_MESSAGE_ACTION. Unlike the long-click
        // dialog, no message object travels with it.
        resultIntent.putExtra("ARG_SEND_MESSAGE_ACTION", action);
        returnResult(resultIntent, 1);
    }
}
