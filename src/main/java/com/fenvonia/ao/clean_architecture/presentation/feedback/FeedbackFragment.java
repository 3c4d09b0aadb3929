/*
 * A feedback form with subject and body fields and a Submit action in the options menu. Text edits
 * and connectivity changes go to the presenter, which decides through setSubmitButtonEnabled
 * whether Submit is active. A Submit click asks the presenter to send. The success dialog targets
 * this fragment with request code 53, and its result finishes the activity. The error dialog sets
 * no target, so the form stays open for another try.
 */
package com.fenvonia.ao.clean_architecture.presentation.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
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
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.feedback.FeedbackModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.ProgressManager;

import javax.inject.Inject;

public class FeedbackFragment extends BaseFragment implements FeedbackView
{
    private static final String LOG_TAG = "FeedbackFragment";

    @Inject
    FeedbackPresenter presenter;

    private TextView tvSubmit;
    private EditText etFeedbackBody;
    private EditText etFeedbackSubject;

    public FeedbackFragment()
    {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and there is no Submit action at all.
        setHasOptionsMenu(true);

        ((AOApplication) getActivity().getApplication())
                .getApplicationComponent()
                .plusFeedbackComponent(new FeedbackModule())
                .inject(this);

        // Runs after injection, since the presenter field is null until inject runs.
        presenter.attachView(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        setListeners();
        applyTheme(null);
    }

    private void findViews(View view)
    {
        etFeedbackBody = (EditText) view.findViewById(R.id.et_feedback_body);
        etFeedbackSubject = (EditText) view.findViewById(R.id.et_feedback_subject);
    }

    private void setListeners()
    {
        // Each edit passes the whole current text, not just the changed part, so the presenter
        // always holds the latest subject and body.
        etFeedbackSubject.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                presenter.subjectTextChanged(s.toString());
            }
        });
        etFeedbackBody.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                presenter.bodyTextChanged(s.toString());
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_feedback, menu);
        MenuItem submitMenuItem = menu.findItem(R.id.menu_item_submit);
        // Submit is a TextView inside a custom action view, so its clicks arrive through this
        // listener and not through onOptionsItemSelected.
        tvSubmit = (TextView) submitMenuItem.getActionView().findViewById(R.id.tv_save);
        mThemeManager.applyThemeTextColor(tvSubmit);
        tvSubmit.setText(R.string.menu_action_submit);
        tvSubmit.setOnClickListener(v -> presenter.submitClicked());
        // It starts disabled whatever the presenter reported before the menu existed. Only a later
        // text or network change enables it.
        tvSubmit.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the whole activity, not just this fragment.
                getActivity().finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            // result of the completion dialog shown in showCompleteDialog
            case 53:
                // Closing the activity after the success dialog leaves no sent form behind for the
                // user to submit again.
                getActivity().finish();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onConnectedState()
    {
        // The base class handles its connectivity state first; then the presenter re-checks
        // whether Submit may be enabled.
        super.onConnectedState();
        presenter.networkStateChanged(true);
    }

    @Override
    protected void onDisconnectedState()
    {
        super.onDisconnectedState();
        presenter.networkStateChanged(false);
    }

    @Override
    public Context context()
    {
        // Returns the hosting activity, which is null while the fragment is not attached.
        return getActivity();
    }

    @Override
    public void showLoading(boolean cancelable)
    {
        ProgressManager.show(getActivity());
    }

    @Override
    public void hideLoading(boolean finished)
    {
        ProgressManager.dismiss();
    }

    @Override
    public void showSucceededMessage(String message)
    {
        showSuccessMessage(message);
    }

    @Override
    public void showErrorMessage(String message)
    {
        showErrorWithoutAction(message);
    }

    @Override
    public void showNoInternetError()
    {
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Override
    public void showUrlNotFoundError()
    {
        showUrlNotFoundDialog();
    }

    @Override
    public void setSubmitButtonEnabled(boolean enabled)
    {
        // tvSubmit is null until the options menu is created. Calls that arrive earlier are
        // dropped, and the menu's own initial disabled state applies.
        if (tvSubmit == null) return;
        tvSubmit.setEnabled(enabled);
    }

    @Override
    public void showCompleteDialog(int titleResId, int messageResId, int positiveButtonResId)
    {
        DialogArgumentsBuilder argumentsBuilder = DialogArgumentsBuilder.builder(mLocalisationManager);
        argumentsBuilder
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButtonMessage(positiveButtonResId);
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(argumentsBuilder.getArguments());
        // Not cancelable, so back or an outside tap cannot dismiss it. Request code 53 matches the
        // case in onActivityResult.
        dialog.setCancelable(false);
        dialog.setTargetFragment(this, 53);
        dialog.show(getActivity().getSupportFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void showErrorDialog(int titleResId, int messageResId, int positiveButtonResId)
    {
        DialogArgumentsBuilder argumentsBuilder = DialogArgumentsBuilder.builder(mLocalisationManager);
        argumentsBuilder
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButtonMessage(positiveButtonResId);
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(argumentsBuilder.getArguments());
        // Cancelable and with no target fragment, so this dialog is not tied to the finish-on-53
        // path in onActivityResult.
        dialog.show(getActivity().getSupportFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public boolean isSupportingInternetStateBar()
    {
        return true;
    }

    @Override
    public void applyTheme(GetCompanyThemeResult companyThemeResult)
    {

    }
}
