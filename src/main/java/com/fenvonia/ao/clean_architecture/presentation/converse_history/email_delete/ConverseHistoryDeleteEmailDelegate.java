/*
 * Connects a fragment to the email-delete presenter. onAttach injects the presenter through the
 * application's component and attaches this delegate; onDetach detaches it. A delete starts either
 * from the confirmation dialog, whose arguments carry the email id, or directly by id. The
 * presenter then calls back the package-private methods here, which pass the result to the
 * listener or show progress and toasts. onAttach must run before setInternetConnected, either
 * deleteEmail or onDetach, because presenter stays null until injected.
 */
package com.fenvonia.ao.clean_architecture.presentation.converse_history.email_delete;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.converse_history.ConverseHistoryDeleteEmailDelegateModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.utils.ProgressManager;
import com.fenvonia.ao.utils.localisation.LocalisationManager;

import javax.inject.Inject;

/**
 * Deletes an email for a screen: asks first (the answer comes to the fragment as request 57,
 * which then calls deleteEmail), then tells the screen.
 */
public class ConverseHistoryDeleteEmailDelegate {

    /**
     * Implemented by the screen that hosts the delegate; it receives the outcome of deletes.
     */
    public interface ConverseHistoryDeleteEmail {
        /** itemExist: the shown item is still there. */
        void updateEvents(boolean itemExist);

        /**
         * Called only with a non-null id, since messageDeleted filters nulls.
         */
        void receiveMessageDeletedEvent(String messageId);
    }

    @Inject
    ConverseHistoryDeleteEmailDelegatePresenter presenter;

    /**
     * Key of the email id in the dialog's arguments; deleteEmail() reads it back from the shown
     * dialog.
     */
    private static final String ARG_EMAIL_ID = "email_id";

    private final Fragment mFragment;
    private final LocalisationManager mLocalisationManager;
    private final ConverseHistoryDeleteEmail mListener;
    /**
     * Last id given to either id-taking method; the no-argument dialog reuses it. If no id was set
     * yet, the dialog carries null and the presenter ignores the later delete.
     */
    private String mEmailId;

    public ConverseHistoryDeleteEmailDelegate(Fragment fragment, LocalisationManager localisationManager,
                                              ConverseHistoryDeleteEmail listener) {
        mFragment = fragment;
        mLocalisationManager = localisationManager;
        mListener = listener;
    }

    /**
     * requireActivity throws if the fragment has no activity, so this must run once the fragment
     * is attached.
     */
    public void onAttach() {
        ((AOApplication) mFragment.requireActivity().getApplication()).getApplicationComponent()
                .plusConverseHistoryDeleteEmailDelegateComponent(new ConverseHistoryDeleteEmailDelegateModule())
                .inject(this);
        presenter.attachView(this);
    }

    public void onDetach() {
        presenter.detachView();
    }

    public void setInternetConnected(boolean connected) {
        presenter.setInternetConnected(connected);
    }

    /**
     * Stores the id first, so a later call to the no-argument variant shows the dialog for the
     * same email.
     */
    public void displayDeleteConformationDialog(String emailId) {
        mEmailId = emailId;
        displayDeleteConformationDialog();
    }

    public void displayDeleteConformationDialog() {
        AlertDialogFragment dialog = new AlertDialogFragment();
        Bundle arguments = DialogArgumentsBuilder.builder(mLocalisationManager)
                .setTitle(R.string.n_delete_email)
                .setMessage(R.string.n_delete_email_message)
                .setPositiveButtonMessage(R.string.misc_delete)
                .setNegativeButtonMessage(R.string.misc_cancel)
                .getArguments();
        // The dialog keeps the email id, so a screen rebuilt while it shows still deletes that email.
        arguments.putString(ARG_EMAIL_ID, mEmailId);
        dialog.setArguments(arguments);
        dialog.setTargetFragment(mFragment, 57);
        // Shown on the parent manager under AlertDialogFragment.TAG, which is where deleteEmail()
        // looks it up again.
        dialog.show(mFragment.getParentFragmentManager(), AlertDialogFragment.TAG);
    }

    /** The email picked by displayDeleteConformationDialog(String), read from the dialog that is answered. */
    public void deleteEmail() {
        // A missing id in the arguments reaches the presenter as null, and the presenter then
        // returns without deleting.
        presenter.deleteEmail(mFragment.getParentFragmentManager().findFragmentByTag(AlertDialogFragment.TAG)
                .requireArguments().getString(ARG_EMAIL_ID));
    }

    /**
     * Also updates mEmailId, so a later no-argument dialog targets this email.
     */
    public void deleteEmail(String emailId) {
        mEmailId = emailId;
        presenter.deleteEmail(emailId);
    }

    /**
     * false tells the listener the shown item no longer exists.
     */
    void emailDeleted() {
        mListener.updateEvents(false);
    }

    void messageDeleted(String messageId) {
        if (messageId != null) {
            mListener.receiveMessageDeletedEvent(messageId);
        }
    }

    void showProgress(boolean show) {
        // With no activity, neither show nor dismiss runs, so a progress shown earlier stays until
        // the next call that has an activity.
        if (mFragment.getActivity() == null) return;
        if (show) ProgressManager.show(mFragment.getActivity());
        else ProgressManager.dismiss();
    }

    void showNoInternet() {
        // If the localisation manager returns null, showError drops it and no toast appears.
        showError(mLocalisationManager.getValueIfExists(R.string.net_no_internet));
    }

    void showError(String message) {
        // A throwable without a message arrives here as null and shows nothing.
        if (mFragment.getActivity() != null && message != null) {
            Toast.makeText(mFragment.getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }
}
