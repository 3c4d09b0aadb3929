package com.fenvonia.ao.ui.fragments;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.change_password.ChangePasswordPresenter;
import com.fenvonia.ao.clean_architecture.presentation.change_password.ChangePasswordView;
import com.fenvonia.ao.clean_architecture.presentation.di.module.change_password.ChangePasswordModule;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.ProgressManager;

import javax.inject.Inject;

public class ChangePasswordFragment extends BaseFragment implements ChangePasswordView {

    @Inject
    ChangePasswordPresenter presenter;

    private EditText mEtCurrent;
    private EditText mEtNew;
    private EditText mEtConfirm;
    private Button mBtnChange;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusChangePasswordComponent(new ChangePasswordModule())
                .inject(this);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_credentials, container, false);
        mEtCurrent = view.findViewById(R.id.et_current_value);
        mEtNew = view.findViewById(R.id.et_new_value);
        mEtConfirm = view.findViewById(R.id.et_confirm_value);
        mBtnChange = view.findViewById(R.id.btn_change);
        mEtCurrent.setHint(getLocalisedString(R.string.l_current_password));
        mEtNew.setHint(getLocalisedString(R.string.l_new_password));
        mEtConfirm.setHint(getLocalisedString(R.string.l_confirm_password));
        mBtnChange.setOnClickListener(v -> presenter.changePasswordClicked(mEtCurrent.getText().toString(),
                mEtNew.getText().toString(), mEtConfirm.getText().toString()));
        ((BaseActivity) getActivity()).setActionBarTitle(getString(R.string.l_change_password));
        applyTheme(null);
        return view;
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
        mThemeManager.applyThemeRoundedBtns(mBtnChange);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public Context context() {
        return getActivity();
    }

    @Override
    public void showLoading(boolean userCanSee) {
        ProgressManager.show(getActivity());
    }

    @Override
    public void hideLoading(boolean userCanSee) {
        ProgressManager.dismiss();
    }

    @Override
    public void showSucceededMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        showErrorWithoutAction(errorMessage);
    }

    @Override
    public void showNoInternetError() {
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Override
    public void showUrlNotFoundError() {
        showUrlNotFoundDialog();
    }

    @Override
    public void closeScreen() {
        getActivity().finish();
    }
}
