/*
 * Alert dialog that lists the people just invited. newInstance puts an OK button, a
 * no-outside-dismiss flag and the names into the arguments. onCreate injects and attaches the
 * presenter, which builds the localised title and message and writes them back into the same
 * arguments through setSummary. onCreate runs before the dialog itself is created, so the base
 * class finds the texts there.
 */
package com.fenvonia.ao.clean_architecture.presentation.dialogs.invite_summary;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.dialogs.DialogsModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.utils.localisation.LocalisationManager;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Says whom the invitations went to; OK answers the target fragment.
 */
public class InviteSummaryDialog extends AlertDialogFragment implements InviteSummaryView {

    @Inject
    InviteSummaryPresenter mPresenter;

    /**
     * invitedNames must not be null: the presenter joins it with TextUtils.join, which iterates
     * it.
     */
    public static InviteSummaryDialog newInstance(ArrayList<String> invitedNames, LocalisationManager localisationManager) {
        Bundle args = DialogArgumentsBuilder.builder(localisationManager)
                .setPositiveButtonMessage(R.string.misc_ok)
                .setCanceledOnTouchOutside(false)
                .getArguments();
        args.putStringArrayList("ARG_INVITED_NAMES", invitedNames);
        InviteSummaryDialog dialog = new InviteSummaryDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusDialogsComponent(new DialogsModule())
                .inject(this);
        // Must come before dialogCreated, which calls back into the view at once.
        mPresenter.attachView(this);
        // The summary goes into the arguments, which the dialog is built from.
        mPresenter.dialogCreated(getArguments().getStringArrayList("ARG_INVITED_NAMES"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's reference so it does not hold the destroyed dialog.
        mPresenter.detachView();
    }

    @Override
    public void setSummary(String title, String message) {
        // These are the keys DialogArgumentsBuilder uses for title and message. Fragment arguments
        // survive recreation, and onCreate recomputes both texts from the saved names anyway.
        getArguments().putString("ARG_TITLE", title);
        getArguments().putString("ARG_MESSAGE", message);
    }
}
