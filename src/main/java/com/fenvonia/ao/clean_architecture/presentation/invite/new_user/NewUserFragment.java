/*
 * Collects a name, email, country code and mobile number and passes them unchanged to
 * NewUserPresenter, which validates them. Depending on the pick flag, the presenter either hands
 * the details back through returnInvitedUser or invites the person and then asks for
 * refreshRelationships. The presenter is injected and attached in onCreate and detached in
 * onDestroy. The field references are only set in onViewCreated, so the error callbacks assume the
 * view has been created.
 */
package com.fenvonia.ao.clean_architecture.presentation.invite.new_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.invite.NewUserModule;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.io.models.InvitedUserInfo;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.PrefsUtils;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * A new contact's details. With ARG_PICK_CONTACTS they go back as ARG_NEW_INVITED_USER_INFO.
 */
public class NewUserFragment extends BaseFragment implements NewUserView {

    @Inject
    NewUserPresenter mPresenter;

    private EditText mEtName;
    private EditText mEtEmail;
    private EditText mEtMobile;
    private Spinner mSpCountryCode;
    private Button mBtnInvite;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusNewUserComponent(new NewUserModule())
                .inject(this);
        // Attached here and detached in onDestroy, so this fragment stays the presenter's view for
        // the fragment's whole life.
        mPresenter.attachView(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_user, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setCustomActionBarTitle(getString(R.string.inv_new_contact));
        mEtName = view.findViewById(R.id.et_new_user_name);
        mEtEmail = view.findViewById(R.id.et_new_user_email);
        mEtMobile = view.findViewById(R.id.et_new_user_mobile);
        mSpCountryCode = view.findViewById(R.id.sp_new_user_country_code);
        mBtnInvite = view.findViewById(R.id.btn_new_user_invite);
        // The XML map resource is turned into (code, country) pairs for CountryCodeAdapter.
        ArrayList<Pair<String, String>> countryCodes = IOUtils.convertStringMapToListForNewUserFragment(
                IOUtils.getHashMapResource(getActivity(), R.xml.map_country_code));
        CountryCodeAdapter adapter = new CountryCodeAdapter(getActivity(), R.layout.view_user_country_code_item, countryCodes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpCountryCode.setAdapter(adapter);
        // When nothing is selected in the spinner, the code passed is "", so any mobile number
        // goes on without a prefix.
        mBtnInvite.setOnClickListener(v -> mPresenter.inviteClicked(mEtName.getText().toString(),
                mEtEmail.getText().toString(),
                mSpCountryCode.getSelectedItem() != null ? ((Pair<String, String>) mSpCountryCode.getSelectedItem()).first : "",
                mEtMobile.getText().toString()));
        // With no arguments, or without the flag, pick mode is off and the presenter invites
        // directly.
        mPresenter.viewCreated(getArguments() != null && getArguments().getBoolean("ARG_PICK_CONTACTS"));
        applyTheme(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
        // applyTheme can be called before onViewCreated has found the button; the null check skips
        // theming until then.
        if (mBtnInvite != null) {
            mThemeManager.applyThemeTextColor(mBtnInvite);
        }
    }

    @Override
    public void showNameError(String error) {
        mEtName.setError(error);
    }

    @Override
    public void showEmailError(String error) {
        mEtEmail.setError(error);
    }

    @Override
    public void showMobileError(String error) {
        mEtMobile.setError(error);
    }

    @Override
    public void returnInvitedUser(InvitedUserInfo invitedUserInfo) {
        // The caller receives the details under ARG_NEW_INVITED_USER_INFO with RESULT_OK, and this
        // activity closes.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("ARG_NEW_INVITED_USER_INFO", invitedUserInfo));
        getActivity().finish();
    }

    @Override
    public void refreshRelationships() {
        // Both requests use the stored system user name and auth token, reloading relations and
        // related users after a successful invite.
        AOService.getUserRelations(getActivity(), PrefsUtils.getSystemUserName(), PrefsUtils.getUserAuthToken());
        AOService.getRelatedUsers(getActivity(), PrefsUtils.getSystemUserName(), PrefsUtils.getUserAuthToken());
    }
}
