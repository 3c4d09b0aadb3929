/*
 * Shows the picked relationship's chat and passes every user action to ChatPresenter, which
 * answers through ChatView. onCreate injects and attaches the presenter. onViewCreated builds the
 * list, wires send and attach, sets the title and only then calls viewCreated, so the adapter and
 * input exist before the presenter pushes messages or text. Results of the file picker and of the
 * message-actions dialog both come back through onActivityResult, told apart by request code.
 */
package com.fenvonia.ao.clean_architecture.presentation.chat;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.chat.entity.ChatMessage;
import com.fenvonia.ao.clean_architecture.presentation.di.module.chat.ChatModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.ChatTextMessageLongClickDialog;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.io.models.ShareContent;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.pubnub.models.textchat.TChatEvent;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.PrefsUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Chat with the picked relationship. While it shows, PubnubEventReceiver hands the relationship's
 * chat events to it through the bus (BusProvider.sChatAvailable).
 */
public class ChatFragment extends BaseFragment implements ChatView, ChatAdapter.OnMessageLongClickListener {

    private static final int MESSAGE_ACTIONS_REQUEST_CODE = 21;
    private static final int PICK_FILES_REQUEST_CODE = 3;

    @Inject
    ChatPresenter mPresenter;

    private RecyclerView rvMessages;
    private EditText etMessage;
    private ChatAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusChatComponent(new ChatModule())
                .inject(this);
        mPresenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvMessages = view.findViewById(R.id.rv_chat_messages);
        etMessage = view.findViewById(R.id.et_chat_message);
        adapter = new ChatAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps a short list against the bottom, next to the input.
        layoutManager.setStackFromEnd(true);
        rvMessages.setLayoutManager(layoutManager);
        rvMessages.setAdapter(adapter);
        // The raw field text is sent; the presenter trims it, skips blank input and clears the
        // field.
        view.findViewById(R.id.btn_chat_send).setOnClickListener(v -> mPresenter.sendClicked(etMessage.getText().toString()));
        // Any type of openable content, with multiple selection; the chosen items come back under
        // PICK_FILES_REQUEST_CODE.
        view.findViewById(R.id.btn_chat_attach).setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*").addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), PICK_FILES_REQUEST_CODE));
        setCustomActionBarTitle(PrefsUtils.getPickedRelationshipName());
        // The shared object is removed once read, so a recreated view does not share the same text
        // and files again.
        ShareContent share = getArguments() == null ? null : (ShareContent) getArguments().getSerializable("ARG_SHARED_OBJECT");
        if (share != null) getArguments().remove("ARG_SHARED_OBJECT");
        mPresenter.viewCreated(share != null ? share.getMessage() : null,
                share != null && share.getFiles() != null ? FileInfo.obtainPaths(share.getFiles()) : null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is true only from onResume to onPause; it is cleared before super.onPause, so
        // it is already false while pausing.
        BusProvider.sChatAvailable = true;
    }

    @Override
    public void onPause() {
        BusProvider.sChatAvailable = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatEvent(TChatEvent event) {
        mPresenter.chatEventReceived(event);
    }

    @Override
    public void onMessageLongClick(ChatMessage message) {
        mPresenter.messageLongClicked(message);
    }

    @Override
    public void onMessageFilesClick(ChatMessage message) {
        mPresenter.filesClicked(message);
    }

    @Override
    public void showMessageActions(ChatMessage message) {
        // The message rides in the dialog's arguments and comes back in its result Intent with the
        // chosen action, through this target fragment's onActivityResult.
        Bundle args = DialogArgumentsBuilder.builder(mLocalisationManager)
                .setViewLayoutId(R.layout.dialog_chat_message_long_actions)
                .getArguments();
        args.putSerializable("ARG_CHAT_MESSAGE", message);
        ChatTextMessageLongClickDialog dialog = new ChatTextMessageLongClickDialog();
        dialog.setArguments(args);
        dialog.setTargetFragment(this, MESSAGE_ACTIONS_REQUEST_CODE);
        dialog.show(getParentFragmentManager(), ChatTextMessageLongClickDialog.TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Multiple picks come as ClipData and a single pick may come only as getData, so both are
        // read; for example, three files picked give three URI strings.
        if (requestCode == PICK_FILES_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            List<String> uris = new ArrayList<>();
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri().toString());
            } else if (data.getData() != null) {
                uris.add(data.getData().toString());
            }
            mPresenter.filesPicked(uris);
            // Returning keeps a picker result from reaching the dialog handling below.
            return;
        }
        // The dialog's success is tested against AlertDialogFragment.RESULT_OK, not the Activity
        // constant used for the picker.
        if (requestCode != MESSAGE_ACTIONS_REQUEST_CODE || resultCode != AlertDialogFragment.RESULT_OK || data == null) {
            return;
        }
        ChatMessage message = (ChatMessage) data.getSerializableExtra("ARG_CHAT_MESSAGE");
        // A missing action reads as 0; every value other than COPY leads to quote.
        if (data.getIntExtra("ARG_CHAT_MESSAGE_LONG_CLICK_ACTION", 0) == ChatTextMessageLongClickDialog.COPY) {
            mPresenter.copyClicked(message);
        } else {
            mPresenter.quoteClicked(message);
        }
    }

    @Override
    public void showMessages(List<ChatMessage> messages) {
        adapter.setMessages(messages);
        // Each update scrolls to the last row so new messages come into view; an empty list is
        // skipped, as index -1 is not valid.
        if (!messages.isEmpty()) rvMessages.scrollToPosition(messages.size() - 1);
    }

    @Override
    public void setInputText(String text) {
        etMessage.setText(text);
        // The cursor goes after the text, for example after a quote, so typing continues at its
        // end.
        etMessage.setSelection(text.length());
    }

    @Override
    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("chat", text));
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
    }

    @Override
    public boolean isSupportingInternetStateBar() {
        // Tells the base fragment to show the internet state bar here.
        return true;
    }
}
