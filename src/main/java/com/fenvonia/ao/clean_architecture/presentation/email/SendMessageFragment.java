/*
 * Compose screen with a subject EditText and a RichEditor body. onCreate injects and attaches the
 * presenter. onViewCreated passes the prefill arguments to the presenter, which shows them and
 * sets the send state, and only then attaches the change listeners. Every later edit in either
 * field sends both current values to enteredDataChanged, and the menu item is enabled from the
 * result. Leaving is supported by canSaveDraftMessage and showSaveToDraftsDialog, whose
 * confirmation comes back through onActivityResult with request code 20 and finishes the activity.
 */
package com.fenvonia.ao.clean_architecture.presentation.email;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.email.SendMessageModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;

import javax.inject.Inject;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Writes an email to the picked relationship (ARG_MSG_SUBJECT, ARG_MESSAGE prefill a reply).
 * Leaving with changes asks first (request code 20).
 */
public class SendMessageFragment extends BaseFragment implements SendMessageView, TextWatcher,
        RichEditor.OnTextChangeListener {

    /**
     * Injected in onCreate, so it is null before super.onCreate returns.
     */
    @Inject
    SendMessagePresenter mPresenter;

    /** Opened from the vault: leaving returns the picked relationship to the user's own area. */
    public boolean isOpenFromVault;

    private EditText etSubject;
    private RichEditor etBody;
    private MenuItem miSend;
    /**
     * Holds the last state the presenter set, because the presenter can call setSendEnabled before
     * the menu exists.
     */
    private boolean sendEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusSendMessageComponent(new SendMessageModule())
                .inject(this);
        mPresenter.attachView(this);
        // A missing argument Bundle counts as not opened from the vault.
        isOpenFromVault = getArguments() != null && getArguments().getBoolean("ARG_FROM_VAULT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etSubject = view.findViewById(R.id.et_send_message_subject);
        etBody = view.findViewById(R.id.hedt_send_message_body);
        // Without this, onCreateOptionsMenu is never called and there is no send item.
        setHasOptionsMenu(true);
        setCustomActionBarTitle(getString(R.string.l_reply));
        // An empty Bundle makes both getString calls return null, which the presenter turns into
        // empty strings.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Runs before the listeners are attached, so the prefill set through showMessage does not
        // fire the watchers; the presenter evaluates the prefill itself.
        mPresenter.viewCreated(args.getString("ARG_MSG_SUBJECT"), args.getString("ARG_MESSAGE"));
        etSubject.addTextChangedListener(this);
        etBody.setOnTextChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_send_message, menu);
        miSend = menu.findItem(R.id.action_send_message);
        // Applies the cached state, which covers a setSendEnabled call that came before the menu
        // existed.
        miSend.setEnabled(sendEnabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send_message) {
            // The body goes as HTML from the editor, never null because body() substitutes an
            // empty string.
            mPresenter.sendClicked(etSubject.getText().toString(), body());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when the fields differ from the prefill and nothing is being sent.
     */
    public boolean canSaveDraftMessage() {
        return mPresenter.canSaveDraftMessage(etSubject.getText().toString(), body());
    }

    /** Asks whether to drop the unsent changes; yes closes the screen. */
    public void showSaveToDraftsDialog() {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(DialogArgumentsBuilder.builder(mLocalisationManager)
                .setMessage(R.string.send_message_discard)
                .setPositiveButtonMessage(R.string.cancel_email_discard)
                .setNegativeButtonMessage(R.string.misc_cancel)
                .getArguments());
        // Request code 20 links the confirmation to onActivityResult.
        dialog.setTargetFragment(this, 20);
        dialog.show(getParentFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the positive result for code 20 acts; other results, including the negative button,
        // leave the screen open.
        if (requestCode == 20 && resultCode == AlertDialogFragment.RESULT_OK) {
            // Finishes the whole host activity, not just this fragment.
            getActivity().finish();
        }
    }

    private String body() {
        // getHtml can return null, e.g. before anything is typed; an empty string keeps the
        // presenter's trim and equals calls from failing.
        return etBody.getHtml() != null ? etBody.getHtml() : "";
    }

    @Override
    public void showMessage(String subject, String body) {
        etSubject.setText(subject);
        etBody.setHtml(body);
    }

    @Override
    public void setSendEnabled(boolean enabled) {
        sendEnabled = enabled;
        // If the menu is not built yet, only the cache changes, and onCreateOptionsMenu applies it
        // later.
        if (miSend != null) miSend.setEnabled(enabled);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields report together, so the presenter always judges the pair and not just the
        // field that changed.
        mPresenter.enteredDataChanged(etSubject.getText().toString(), body());
    }

    @Override
    public void onTextChange(String text) {
        // Same path as the subject's watcher, triggered by edits in the rich body.
        mPresenter.enteredDataChanged(etSubject.getText().toString(), body());
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
    }

    @Override
    public boolean isSupportingInternetStateBar() {
        return true;
    }
}
