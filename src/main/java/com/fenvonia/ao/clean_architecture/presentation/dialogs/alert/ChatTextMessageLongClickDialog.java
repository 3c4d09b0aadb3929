/*
 * Shows two actions for a long-pressed chat message and reports the chosen one to the caller as an
 * Intent. initContentComponents reads the message from the dialog arguments. findViews locates the
 * two text views, and setListeners makes this dialog their click handler. onClick maps the tapped
 * view to COPY or QUOTE and returns the message together with that code through returnResult.
 * setListeners depends on findViews having run first, since it dereferences the fields that method
 * fills.
 */
package com.fenvonia.ao.clean_architecture.presentation.dialogs.alert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.appcompat.app.AlertDialog;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.chat.entity.ChatMessage;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.ui.views.HelveticaNeueTextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ChatTextMessageLongClickDialog extends AlertDialogFragment implements View.OnClickListener {
    public static final String TAG = "ChatTextMessageLongClickDialog";

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({COPY, QUOTE})
    public @interface Action {
    }

    public static final int COPY = 101;
    public static final int QUOTE = 102;

    @Override
    public void initContentComponents(Bundle dialogArgs) {
        super.initContentComponents(dialogArgs);
        // onClick writes the result under the same key, so the receiver reads the message back
        // under ARG_CHAT_MESSAGE. A missing argument yields null and fails fast below.
        mChatMessage = (ChatMessage) dialogArgs.getSerializable("ARG_CHAT_MESSAGE");
        if (mChatMessage == null)
            throw new IllegalArgumentException("Provide chat message.");
    }

    private HelveticaNeueTextView mHtvCopy, mHtvQuote;

    private ChatMessage mChatMessage;

    @Override
    protected void findViews(AlertDialog dialog) {
        mHtvCopy = dialog.findViewById(R.id.tv_chat_message_long_actions_copy);
        mHtvQuote = dialog.findViewById(R.id.tv_chat_message_long_actions_quote);
    }

    @Override
    protected void setListeners() {
        mHtvCopy.setOnClickListener(this);
        mHtvQuote.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        @Action
        int action;
        // Only the two views wired in setListeners should reach here. Any other id throws, so a
        // new action row also needs a case here.
        switch (v.getId()) {
            case R.id.tv_chat_message_long_actions_copy:
                action = COPY;
                break;
            case R.id.tv_chat_message_long_actions_quote:
                action = QUOTE;
                break;
            default:
                throw new IllegalArgumentException("Add action for view: " + v.toString());
        }

        Intent resultIntent = new Intent();
        resultIntent.putExtra("ARG_CHAT_MESSAGE", mChatMessage);
        resultIntent.putExtra("ARG_CHAT_MESSAGE_LONG_CLICK_ACTION", action);
        returnResult(resultIntent, 1);
    }
}
