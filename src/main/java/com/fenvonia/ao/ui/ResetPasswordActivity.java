/*
 * Lets a user set a new password with a reset code kept in preferences, prefilling the username
 * from the "ARG_USERNAME" extra and the company ident from preferences. Pressing reset checks that
 * both password fields match, shows progress and calls AOService; the outcome arrives as event-bus
 * events in the @Subscribe methods. Success returns RESULT_OK with the username and company ident
 * and finishes, while a connection error or failed request hides progress and shows an error.
 */
package com.fenvonia.ao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.fenvonia.ao.AOConstants;
import com.fenvonia.ao.R;
import com.fenvonia.ao.eventbus.BusProvider;
import com.fenvonia.ao.eventbus.FailedResultEvent;
import com.fenvonia.ao.eventbus.NetworkConnectionErrorEvent;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.eventbus.userevents.UserPasswordResetEvent;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.utils.ActivityUtils;
import com.fenvonia.ao.utils.PrefsUtils;

import org.greenrobot.eventbus.Subscribe;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtnReset, mBtnCancel;
    private EditText mUserName, mCompanyIdent, mNewPassword, mConfirmPassword;
    private View mProgress, mContainer;
    /**
     * Values sent in the reset request and returned in the result; both are overwritten from the
     * edit fields when reset is pressed.
     */
    private String mUserNameValue, mCompanyValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initFromArguments(getIntent());
        findViews();
        initViews();
        // The rounded logo is loaded only when the company ident constant is "stayprivatemail".
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) {
            initLogo();
        }
        // Called with no server result; only the two buttons are styled and the argument is not
        // read.
        applyTheme((GetCompanyThemeResult) null);
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
        mThemeManager.applyThemeRoundedBtns(mBtnReset, mBtnCancel);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before either action, so it does not cover the progress view or
        // an error.
        ActivityUtils.hideKeyboard(this, getCurrentFocus());
        switch (v.getId()) {
            case R.id.btn_reset:
                resetPasswordByCode();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }


    private void initFromArguments(Intent intent) {
        // The intent must carry extras, since getExtras() returns null otherwise and this call
        // would throw.
        mUserNameValue = intent.getExtras().getString("ARG_USERNAME");
        mCompanyValue = PrefsUtils.getResetPasswordCompany();
    }

    private void findViews() {
        mBtnReset = findViewById(R.id.btn_reset);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mUserName = findViewById(R.id.et_username);
        mCompanyIdent = findViewById(R.id.et_company_ident);
        mNewPassword = findViewById(R.id.et_password);
        mConfirmPassword = findViewById(R.id.et_confirm_password);
        mProgress = findViewById(R.id.progress);
        mContainer = findViewById(R.id.ll_reset_password_fields);
    }

    private void initViews() {
        mBtnReset.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mCompanyIdent.setText(mCompanyValue);
        // The company field is shown only when no company was stored; a stored company stays as
        // hidden text and is still sent.
        mCompanyIdent.setVisibility(TextUtils.isEmpty(mCompanyValue) ? View.VISIBLE : View.GONE);
        mUserName.setText(mUserNameValue);
    }

    private void showProgress(boolean show) {
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the form's space in the layout while the progress view
        // shows.
        mContainer.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    private void resetPasswordByCode() {
        // Both entries are trimmed before comparing, so "abc " matches "abc" and the trimmed value
        // is sent; two empty fields also match and are sent as is.
        String password = mNewPassword.getText().toString().trim();
        String confirmPassword = mConfirmPassword.getText().toString().trim();
        if (password.equals(confirmPassword)) {
            mUserNameValue = mUserName.getText().toString().trim();
            mCompanyValue = mCompanyIdent.getText().toString().trim();
            showProgress(true);
            AOService.resetUserPasswordByCode(this, mUserNameValue, mCompanyValue, PrefsUtils.getResetPasswordCode(), password, confirmPassword);
        } else {
            showErrorWithoutAction(getLocalisedString(R.string.ac_password_and_confirm_password_do_not_match));
        }
    }

    private void initLogo() {
        ImageView iv = findViewById(R.id.iv_logo);
        // 10dp converted to pixels for the screen density, e.g. 30 px at density 3.0.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        Glide
                .with(this)
                .load(R.drawable.big_logo_spm_su)
                .transform(new RoundedCorners(radius))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(iv);
    }

    @Subscribe
    public void onPasswordReseted(UserPasswordResetEvent event) {
        Intent result = new Intent();
        // The caller receives the values actually sent, read from the fields when reset was
        // pressed.
        result.putExtra("ARG_USERNAME", mUserNameValue);
        result.putExtra("ARG_COMPANY_IDENT", mCompanyValue);
        setResult(RESULT_OK, result);
        finish();
    }

    @Subscribe
    public void onNetworkConnectionError(NetworkConnectionErrorEvent event) {
        // A handled sticky event is removed so it is not delivered again on a later registration.
        BusProvider.getInstance().removeStickyEvent(event);
        showProgress(false);
        showConnectionError(R.string.n_check_connection_msg);
    }

    @Subscribe
    public void onRequestFailed(FailedResultEvent event) {
        BusProvider.getInstance().removeStickyEvent(event);
        showProgress(false);
        showErrorWithoutAction(event.getErrorMessage());
    }
}
