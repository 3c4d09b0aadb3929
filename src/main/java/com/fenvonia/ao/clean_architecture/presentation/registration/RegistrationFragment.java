/*
 * Shows the registration info text and a register button, backed by a RegistrationPresenter
 * injected from a registration subcomponent. The presenter is attached in onCreate and detached in
 * onDestroy, so it lives longer than the view, while the widgets exist only from onViewCreated on.
 * The button forwards clicks to the presenter, and the page result comes back through
 * onActivityResult.
 */
package com.fenvonia.ao.clean_architecture.presentation.registration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.registration.RegistrationModule;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;

import javax.inject.Inject;

/**
 * The account's registration state and fee; Register opens the registration page (request code 202).
 */
public class RegistrationFragment extends BaseFragment implements RegistrationView {

    @Inject
    RegistrationPresenter presenter;

    private TextView mTvInfo;
    private Button mBtnRegister;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusRegistrationComponent(new RegistrationModule())
                .inject(this);
        // Attaching here, before onCreateView, starts the presenter's user-info subscription; the
        // views it updates are found later in onViewCreated.
        presenter.attachView(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registration, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCustomActionBarTitle(getString(R.string.n_registration_now_title));
        mTvInfo = view.findViewById(R.id.tv_registration_info);
        mBtnRegister = view.findViewById(R.id.btn_registration_now);
        mBtnRegister.setOnClickListener(v -> presenter.registerNowClicked());
        // Tints the button once it exists; the result argument is not read.
        applyTheme(null);
        // The first load starts only after both views are bound.
        presenter.viewCreated();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 202) {
            // Any result other than RESULT_OK, such as the user backing out, is reported as not
            // completed.
            presenter.registrationPageClosed(resultCode == Activity.RESULT_OK);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
        if (mBtnRegister != null) {
            mThemeManager.applyThemeTextColor(mBtnRegister);
        }
    }

    @Override
    public void showRegistration(String info, boolean canRegister) {
        mTvInfo.setText(info);
        // GONE frees the button's space when registration is not possible.
        mBtnRegister.setVisibility(canRegister ? View.VISIBLE : View.GONE);
    }
}
