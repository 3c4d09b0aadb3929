/*
 * Shows a switch that turns the email signature on or off and a row that opens the signature
 * editor screen. The fragment is the passive view of an injected presenter. It forwards switch
 * toggles and connectivity changes to the presenter and receives back the switch state, loading
 * calls and messages. The presenter holds this view from onCreate until onDestroy.
 */
package com.fenvonia.ao.clean_architecture.presentation.email_signature;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.email_signature.EmailSignatureModule;
import com.fenvonia.ao.clean_architecture.presentation.email_signature.create_edit_email_signature.CreateEditEmailSignatureActivity;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.ProgressManager;
import com.fenvonia.ao.utils.Utils;

import javax.inject.Inject;

public class EmailSignatureFragment extends BaseFragment implements EmailSignatureView
{

    @Inject
    EmailSignaturePresenter presenter;

    private SwitchCompat swEnableSignature;
    private LinearLayout llCreateEditEmailSignature;

    public EmailSignatureFragment()
    {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Injection must come before attachView, because the presenter field stays null until
        // inject runs.
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication())
                .getApplicationComponent()
                .plusEmailSignatureComponent(new EmailSignatureModule())
                .inject(this);

        presenter.attachView(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_email_signature, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        setListeners();
        // Listeners are set before viewCreated, so if the presenter then calls setEmailSignature
        // with a different state, setChecked also fires the change listener and reaches
        // enableEmailSignatureClick.
        presenter.viewCreated();
        // The argument is ignored. Colouring needs swEnableSignature, so this call must come after
        // findViews.
        applyTheme(null);
    }

    private void findViews(View view)
    {
        swEnableSignature = (SwitchCompat) view.findViewById(R.id.switch_email_signature);
        llCreateEditEmailSignature = (LinearLayout) view.findViewById(R.id.ll_create_or_edit_email_signature);
    }

    private void setListeners()
    {
        // Each tap starts a new editor activity. No result is read back here.
        llCreateEditEmailSignature.setOnClickListener(v -> startActivity(new Intent(getActivity(), CreateEditEmailSignatureActivity.class)));

        swEnableSignature.setOnCheckedChangeListener((buttonView, isChecked) -> presenter.enableEmailSignatureClick(isChecked));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void applyTheme(GetCompanyThemeResult companyThemeResult)
    {
        // Recolours the switch from mThemeManager whatever companyThemeResult holds, so the null
        // passed from onViewCreated is harmless.
        Utils.changeSwitchColor(getContext(), swEnableSignature, mThemeManager);
    }

    @Override
    protected void onDisconnectedState()
    {
        presenter.internetConnectedStateChanged(false);
    }

    @Override
    protected void onConnectedState()
    {
        presenter.internetConnectedStateChanged(true);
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
        // The cancelable flag is not used; the progress UI is shown the same way for every call.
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
        // Reports a no-internet error by feeding a DISCONNECTED state into the base fragment's own
        // connectivity handling, rather than showing a separate message.
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Override
    public void showUrlNotFoundError()
    {
        showUrlNotFoundDialog();
    }

    @Override
    public void setEmailSignature(boolean emailSignatureEnabled)
    {
        // Changing the checked state here runs the listener from setListeners as well.
        swEnableSignature.setChecked(emailSignatureEnabled);
    }

    @Override
    public boolean isSupportingInternetStateBar()
    {
        return true;
    }
}
