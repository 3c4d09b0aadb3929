/*
 * Login in two steps: AOService first resolves the company's API base URL, then
 * onApiDeployBaseUrlGot sends the held credentials. mPendingLogin is the state shared between
 * them. It is set just before the URL request, cleared once the login is sent, and while set it
 * keeps shouldHandleResetPassword false. BaseActivity drives the rest through the public
 * callbacks. Screens opened for a result return in onActivityResult, where accepted terms and a
 * confirmed security code rejoin the finish path in onUserLoggedIn and onSecurityCodeConfirmed.
 */
package com.fenvonia.ao.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AOConstants;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.data.auth.entities.ApiUserLogin;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.SecurityCodeFragment;
import com.fenvonia.ao.clean_architecture.presentation.di.module.firebase.AOFirebaseModule;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_with_email.SignUpWithEmailActivity;
import com.fenvonia.ao.clean_architecture.presentation.terms.LoginTermsAndConditionsFragment;
import com.fenvonia.ao.eventbus.ApiDeployBaseUrlEvent;
import com.fenvonia.ao.eventbus.network.InternetStateChangedEvent;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.eventbus.userevents.UserLoginEvent;
import com.fenvonia.ao.firebase.AOFirebasePresenter;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.ui.ActionActivity;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.ui.MainActivity;
import com.fenvonia.ao.ui.PinCodeActivity;
import com.fenvonia.ao.ui.ResetPasswordActivity;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.ActivityUtils;
import com.fenvonia.ao.utils.PreferencePrefs;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;
import com.fenvonia.ao.utils.UserController;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import javax.inject.Inject;

/**
 * Company, user name and password. AOService logs in; BaseActivity hands the outcome back here
 * (terms to accept, the security code, a pending password reset, or the finished login), and the
 * PIN screen or the main screen follows.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes for the three screens opened for a result. Each one is matched in
     * onActivityResult, and any other code goes to the base class.
     */
    private static final int REQUEST_TERMS = 31;
    private static final int REQUEST_RESET_PASSWORD = 32;
    private static final int REQUEST_SECURITY_CODE = 33;

    @Inject
    AOFirebasePresenter aoFirebasePresenter;

    private EditText mEtCompanyIdent;
    private EditText mEtUserName;
    private EditText mEtPassword;
    private Button mBtnLogin;
    private ImageView mIvLogo;
    /** Company, user name and password of a login waiting for the company's API address. */
    private String[] mPendingLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusAOFirebaseComponent(new AOFirebaseModule())
                .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mIvLogo = view.findViewById(R.id.iv_logo);
        mEtCompanyIdent = view.findViewById(R.id.et_company_ident);
        mEtUserName = view.findViewById(R.id.et_username);
        mEtPassword = view.findViewById(R.id.et_password);
        mBtnLogin = view.findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        view.findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        view.findViewById(R.id.tv_sign_up).setOnClickListener(this);

        // A non-empty constant company ident fills and hides the field. Otherwise the last stored
        // company is prefilled and stays editable.
        if (!TextUtils.isEmpty(AOConstants.COMPANY_IDENT)) {
            mEtCompanyIdent.setText(AOConstants.COMPANY_IDENT);
            mEtCompanyIdent.setVisibility(View.GONE);
        } else {
            mEtCompanyIdent.setText(PrefsUtils.getCompanyIdent());
        }
        mEtUserName.setText(PrefsUtils.getLoginUserName());
        // Passing null works because applyTheme ignores its argument and reads the theme manager
        // instead.
        applyTheme(null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A recreated fragment skips the redirects below, so recreation does not open the next
        // screen or restart the reset flow again.
        if (savedInstanceState != null) {
            return;
        }
        if (UserController.isUserLoggedIn() && PrefsUtils.getUserFinishedLoginFlow()) {
            // A kept session goes on without the password, through the PIN when one is required.
            openNextScreen(PrefsUtils.getAppRequirePin());
        } else if (getArguments().getInt("launch_request_code") == 2 && shouldHandleResetPassword()) {
            // Opened from a reset link: its company is resolved first, then BaseActivity calls
            // resetUserPassword.
            ProgressManager.show(getActivity());
            AOService.getCompanyApiDeployBaseUrl(getActivity(), PrefsUtils.getResetPasswordCompany(), false, null);
        }
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
        mThemeManager.applyThemeRoundedBtnsLogin(mBtnLogin);
        ((BaseActivity) getActivity()).loadLogo(mIvLogo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_forgot_password:
                // Opens ActionActivity hosting ForgotPasswordFragment by class name. No result is
                // expected back.
                startActivity(new Intent(getActivity(), ActionActivity.class)
                        .putExtra("ACTION_CLASS_NAME", ForgotPasswordFragment.class.getName()));
                break;
            case R.id.tv_sign_up:
                startActivity(new Intent(getActivity(), SignUpWithEmailActivity.class));
                break;
        }
    }

    private void login() {
        String company = mEtCompanyIdent.getText().toString().trim();
        String userName = mEtUserName.getText().toString().trim();
        // The password is not trimmed, so its spaces count; company and user name are trimmed.
        String password = mEtPassword.getText().toString();
        // Checks run in order. An empty company marks that field, then an empty user name or
        // password shows a single general error for both.
        if (TextUtils.isEmpty(company)) {
            mEtCompanyIdent.setError(getLocalisedString(R.string.ac_please_select_company));
        } else if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            showErrorWithoutAction(getLocalisedString(R.string.ac_fill_all_fields));
        } else {
            ActivityUtils.hideKeyboard(getActivity(), mEtPassword);
            // Cleared before the request, so onViewCreated does not take a half-finished login as
            // a kept session on a later launch.
            PrefsUtils.setUserFinishedLoginFlow(false);
            PreferencePrefs.setDefaultPreferenceValuePreventAutoLock();
            ((BaseActivity) getActivity()).clearLoginInfo();
            ProgressManager.show(getActivity());
            // The company's own API address comes first; the login follows in onApiDeployBaseUrlGot.
            mPendingLogin = new String[]{company, userName, password};
            AOService.getCompanyApiDeployBaseUrl(getActivity(), company, false, null);
        }
    }

    public boolean shouldHandleResetPassword() {
        // True only when a reset code is stored and no login is waiting. For example, a stored
        // code with mPendingLogin null gives true.
        return mPendingLogin == null && !TextUtils.isEmpty(PrefsUtils.getResetPasswordCode());
    }

    public void resetUserPassword() {
        ProgressManager.dismiss();
        // The typed user name is passed as the starting value. The result returns under
        // REQUEST_RESET_PASSWORD.
        startActivityForResult(new Intent(getActivity(), ResetPasswordActivity.class)
                .putExtra("ARG_USERNAME", mEtUserName.getText().toString().trim()), REQUEST_RESET_PASSWORD);
    }

    /**
     * Reached when the base URL came without a login to finish: before the login itself, or for a
     * login that still needs its security code.
     */
    public void onApiDeployBaseUrlGot(ApiDeployBaseUrlEvent event) {
        // The credentials are sent first, then cleared. A later URL event, such as one for a
        // security code, then reaches the second branch instead of logging in twice.
        if (mPendingLogin != null) {
            AOService.userLogin(getActivity(), mPendingLogin[0], mPendingLogin[1], mPendingLogin[2]);
            mPendingLogin = null;
            return;
        }
        ProgressManager.dismiss();
        // Without temporary credentials the progress is just dismissed and nothing else opens.
        if (event.securityCodeTempCredentials != null) {
            startActivityForResult(new Intent(getActivity(), ActionActivity.class)
                    .putExtra("ACTION_CLASS_NAME", SecurityCodeFragment.class.getName())
                    .putExtra("ARG_SECURITY_CODE_CREDENTIALS", event.securityCodeTempCredentials), REQUEST_SECURITY_CODE);
        }
    }

    public void showTermsAndConditions(UserLoginEvent event) {
        ProgressManager.dismiss();
        // The whole login event travels to the terms screen and back, so onActivityResult can
        // finish the login with it.
        startActivityForResult(new Intent(getActivity(), ActionActivity.class)
                .putExtra("ACTION_CLASS_NAME", LoginTermsAndConditionsFragment.class.getName())
                .putExtra("user_login_event", event), REQUEST_TERMS);
    }

    public void onUserLoggedIn(UserLoginEvent event) {
        ProgressManager.dismiss();
        ((BaseActivity) getActivity()).clearLoginInfo();
        String user = event.getSystemUserName();
        String token = event.getAuthToken();
        // Three loads are started with the same user and token. The next screen opens without
        // waiting for any of them.
        AOService.getUserRelations(getActivity(), user, token);
        AOService.getRelatedUsers(getActivity(), user, token);
        AOService.getManagedUsers(getActivity(), user, token);
        // The push token is requested only when a Firebase app exists. It reaches the presenter
        // whenever the task succeeds, possibly after this screen has finished.
        if (!FirebaseApp.getApps(getActivity()).isEmpty()) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(aoFirebasePresenter::updatePushMsgDeviceToken);
        }
        openNextScreen(PrefsUtils.getAppRequirePin());
    }

    private void openNextScreen(boolean pinRequired) {
        Intent intent = new Intent(getActivity(), pinRequired ? PinCodeActivity.class : MainActivity.class)
                .putExtras(getActivity().getIntent());
        if (pinRequired) {
            // The PIN screen is told it is in the login flow and asked to set a new PIN when none
            // is stored. The finished flag is not set on this branch.
            intent.putExtra("ARG_IS_LOGIN_FLOW", true).putExtra("ARG_SET_NEW_PIN_FLAG", !PrefsUtils.getPinCodeSet());
        } else {
            // Without a PIN the login flow is complete here.
            PrefsUtils.setUserFinishedLoginFlow(true);
        }
        startActivity(intent);
        // Finishing removes the login screen, so back does not return to it.
        getActivity().finish();
    }

    public void onInternetConnected(InternetStateChangedEvent event) {
        ((BaseActivity) getActivity()).loadLogo(mIvLogo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_RESET_PASSWORD:
                // The stored code and company are cleared whatever the result, so
                // shouldHandleResetPassword is false afterwards and a link is handled only once.
                PrefsUtils.setResetPasswordCode(null);
                PrefsUtils.setResetPasswordCompany(null);
                if (resultCode == Activity.RESULT_OK) {
                    // On success the reset screen's user name and company replace what was typed.
                    mEtUserName.setText(data.getStringExtra("ARG_USERNAME"));
                    mEtCompanyIdent.setText(data.getStringExtra("ARG_COMPANY_IDENT"));
                    showSuccessMessage(R.string.n_password_reset_done);
                }
                break;
            case REQUEST_TERMS:
                if (resultCode == Activity.RESULT_OK) {
                    // The event sent to the terms screen comes back under the same key and
                    // finishes the login as a direct one would.
                    onUserLoggedIn((UserLoginEvent) data.getSerializableExtra("user_login_event"));
                } else {
                    // Without accepted terms the session that the login opened is not kept.
                    PrefsUtils.setUserAuthToken(null);
                }
                break;
            case REQUEST_SECURITY_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Any other result leaves the user on this screen with nothing finished.
                    onSecurityCodeConfirmed();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The confirmed login is stored like a direct one, then its user info is loaded, which finishes
     * the login through BaseActivity as after a password.
     */
    private void onSecurityCodeConfirmed() {
        try {
            // A failure in parsing or saving shows one generic error. The progress has not been
            // shown yet at that point, so there is nothing to dismiss.
            ApiUserLogin login = AOApplication.getJsonParser().readValue(PrefsUtils.getUserLoginJson(), ApiUserLogin.class);
            AOApplication.getApplication(getActivity()).getCompatDIModule().getAuthHolder().saveLogin(login);
            ProgressManager.show(getActivity());
            AOService.getUserInfo(getActivity(), login.systemUserName, login.authToken,
                    new UserLoginEvent(login.systemUserName, login.authToken, login.termsId));
        } catch (Exception e) {
            showErrorWithoutAction(getLocalisedString(R.string.n_something_wrong_error));
        }
    }
}
