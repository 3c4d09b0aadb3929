/*
 * Screen for changing the password. The base class builds the form from four string resources, and
 * a click hands the three entered values to onChangeClicked, which passes them to the injected
 * presenter unchanged. The presenter is attached as soon as injection finishes in onCreate and
 * detached in onDestroy. It stays attached for the fragment's whole life, not only while a view
 * exists.
 */
package com.fenvonia.ao.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.change_password.ChangePasswordPresenter;
import com.fenvonia.ao.clean_architecture.presentation.change_password.ChangePasswordView;
import com.fenvonia.ao.clean_architecture.presentation.di.module.change_password.ChangePasswordModule;
import com.fenvonia.ao.ui.fragments.base.ChangeCredentialsFragment;

import javax.inject.Inject;

public class ChangePasswordFragment extends ChangeCredentialsFragment implements ChangePasswordView {

    @Inject
    ChangePasswordPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusChangePasswordComponent(new ChangePasswordModule())
                .inject(this);
        // Attaching needs the injected field, so this call must follow inject(). Before that the
        // presenter is still null.
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createCredentialsView(inflater, container, R.string.l_current_password, R.string.l_new_password,
                R.string.l_confirm_password, R.string.l_change_password);
    }

    @Override
    protected void onChangeClicked(String current, String newValue, String confirmValue) {
        // Nothing is checked here. Empty or mismatching values reach the presenter exactly as the
        // base class delivers them.
        presenter.changePasswordClicked(current, newValue, confirmValue);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
