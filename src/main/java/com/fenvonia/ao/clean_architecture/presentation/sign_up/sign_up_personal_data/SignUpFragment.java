/*
 * Personal-data step of sign-up. It collects name, surname, username and password with
 * confirmation, and passes them to the injected SignUpPresenter for validation. The presenter
 * reports errors, button state and a session countdown back through the SignUpView methods.
 * onCreate requires the email and security-code arguments, builds the sign-up component from them
 * and attaches the view. onViewCreated wires views, listeners and a keyboard watcher before
 * calling presenter.viewCreated. Validation runs on text changes, on focus loss and when the soft
 * keyboard closes. When the countdown ends, an expiry dialog appears, and its result is reported
 * back through onActivityResult.
 */
package com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_personal_data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AOConstants;
import com.fenvonia.ao.AppForeground;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.sign_up.SignUpModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.clean_architecture.presentation.invite.new_user.CountryCodeAdapter;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.entities.SignUpSecurityCode;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.Drawing;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.ProgressManager;
import com.fenvonia.ao.utils.ThemeManager;
import com.fenvonia.ao.utils.Utils;
import com.google.android.material.internal.BaselineLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import javax.inject.Inject;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

public class SignUpFragment extends BaseFragment implements SignUpView, View.OnClickListener {

    /**
     * Read from a resource boolean in init, before setLayoutMargins first uses it.
     */
    private boolean isTablet;
    private ImageView ivLogo;
    private TextInputEditText etName;
    private TextInputEditText etSurname;
    private TextInputEditText etUsername;
    private TextInputEditText etPassword;
    private TextInputEditText etConfirmPassword;
    private Button btnSignUp;
    private BaselineLayout bllStart;
    private BaselineLayout bllEnd;

    private TextInputLayout tilName;
    private TextInputLayout tilSurname;
    private TextInputLayout tilUsername;
    private TextInputLayout tilPassword;

    private Spinner spCountryCode;
    private TextView tvTimer;

    /**
     * Set when the countdown finishes while the app is in the background or the fragment has no
     * activity; onResume consumes it to show the deferred dialog.
     */
    private boolean isSessionExpired = false;
    private CountDownTimer expiryTimer;
    private Unregistrar keyboardUnregistrar;

    /**
     * A result with this code and RESULT_OK finishes the host activity.
     */
    private static final int REQ_CODE_SIMPLE_ALERT_SUCCESS = 85;
    /**
     * Target request code of the session-expired dialog; any result with it, whatever the result
     * code, calls presenter.sessionExpired.
     */
    private static final int REQ_CODE_DIALOG = 86;

    @Inject
    SignUpPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Email and security code are required and promo code may be null. The sign-up
        // subcomponent is built from these three values, so the injected presenter is bound to
        // this email and code. attachView must follow injection because presenter is null until
        // then.
        super.onCreate(savedInstanceState);
        String signUpEmail = null;
        String promoCode = null;
        SignUpSecurityCode signUpSecurityCode = null;

        if (getArguments() != null) {
            signUpEmail = getArguments().getString("ARG_EMAIL");
            promoCode = getArguments().getString("ARG_PROMO_CODE");
            signUpSecurityCode = getArguments().getParcelable("ARG_SIGN_UP_SECURE_CODE");
        }

        if (signUpEmail == null) {
            throw new IllegalArgumentException("Provide email as args.");
        }

        if (signUpSecurityCode == null) {
            throw new IllegalArgumentException("Provide signUpSecurityCode as args.");
        }
        isSessionExpired = false;
        ((AOApplication) getActivity().getApplication())
                .getApplicationComponent()
                .plusSignUpComponent(new SignUpModule(signUpSecurityCode, signUpEmail, promoCode))
                .inject(this);
        presenter.attachView(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be found before listeners and init touch them, and viewCreated runs last so
        // that presenter callbacks find a ready UI.
        findViews(view);
        setListeners();
        init();
        initCountryCodes();
        applyTheme(null);

        // The logo is loaded only when the build's COMPANY_IDENT equals this value.
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT)) {
            initLogo();
        }
        presenter.viewCreated();
    }

    private void findViews(View view) {
        etName = (TextInputEditText) view.findViewById(R.id.et_name);
        etSurname = (TextInputEditText) view.findViewById(R.id.et_surname);
        etUsername = (TextInputEditText) view.findViewById(R.id.et_choose_username);
        etPassword = (TextInputEditText) view.findViewById(R.id.et_create_password);
        etConfirmPassword = (TextInputEditText) view.findViewById(R.id.et_confirm_password);
        tvTimer = (TextView) view.findViewById(R.id.tv_timer);
        btnSignUp = (Button) view.findViewById(R.id.btn_sign_up);
        bllStart = (BaselineLayout) view.findViewById(R.id.base_line_start);
        bllEnd = (BaselineLayout) view.findViewById(R.id.base_line_end);
        spCountryCode = (Spinner) view.findViewById(R.id.sp_country_code);

        ivLogo = (ImageView) view.findViewById(R.id.iv_logo);

        tilPassword = view.findViewById(R.id.ll_create_password);
        tilName = view.findViewById(R.id.ll_name);
        tilSurname = view.findViewById(R.id.ll_surname);
        tilUsername = view.findViewById(R.id.ll_choose_username);
    }

    /**
     * Focus-loss handlers validate with the last argument false, while the text watchers pass
     * true. Name and surname are always checked together because the presenter takes both. The
     * username handler refreshes the field's drawable state instead of calling enteredDataUpdate.
     */
    private void setListeners() {
        btnSignUp.setOnClickListener(this);
        etName.addTextChangedListener(addEditTextChangeListener(etName));
        etSurname.addTextChangedListener(addEditTextChangeListener(etSurname));
        etUsername.addTextChangedListener(addEditTextChangeListener(etUsername));
        etPassword.addTextChangedListener(addEditTextChangeListener(etPassword));
        etConfirmPassword.addTextChangedListener(addEditTextChangeListener(etConfirmPassword));
        etName.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                presenter.isNameSurnameValid(etName.getText().toString(), etSurname.getText().toString(), false);
                presenter.enteredDataUpdate();
            }
        });
        etSurname.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                presenter.isNameSurnameValid(etName.getText().toString(), etSurname.getText().toString(), false);
                presenter.enteredDataUpdate();
            }
        });
        etUsername.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                presenter.isUserNameAllowed(etUsername.getText().toString(), false);
                etUsername.refreshDrawableState();
            }
        });
        etPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                presenter.isPasswordValid(etPassword.getText().toString(), etConfirmPassword.getText().toString(), false);
                presenter.enteredDataUpdate();
            }
        });
        etConfirmPassword.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                presenter.isConfirmPasswordValid(etPassword.getText().toString(), etConfirmPassword.getText().toString(), false);
                presenter.enteredDataUpdate();
            }
        });
    }

    /**
     * One watcher per field, switched on the field's view ID. onTextChanged clears any error on
     * the matching layout as soon as the user types, and both password fields share tilPassword.
     * afterTextChanged then revalidates with the flag true and always ends with enteredDataUpdate.
     */
    private TextWatcher addEditTextChangeListener(TextInputEditText editText) {

        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                switch (editText.getId()) {
                    case R.id.et_confirm_password:
                    case R.id.et_create_password:
                        // Clearing here matters because the showXxxError methods set a message
                        // only when no error is shown; without it a new message would never
                        // replace the old one.
                        if (tilPassword.getError() != null) {
                            tilPassword.setError(null);
                        }
                        break;
                    case R.id.et_name:
                        if (tilName.getError() != null) {
                            tilName.setError(null);
                        }
                        break;
                    case R.id.et_surname:
                        if (tilSurname.getError() != null) {
                            tilSurname.setError(null);
                        }
                        break;
                    case R.id.et_choose_username:
                        if (tilUsername.getError() != null) {
                            tilUsername.setError(null);
                        }
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                switch (editText.getId()) {
                    case R.id.et_confirm_password:
                        presenter.isConfirmPasswordValid(etPassword.getText().toString(), etConfirmPassword.getText().toString(), true);
                        break;
                    case R.id.et_create_password:
                        presenter.isPasswordValid(etPassword.getText().toString(), etConfirmPassword.getText().toString(), true);
                        break;

                    case R.id.et_name:
                    case R.id.et_surname:
                        presenter.isNameSurnameValid(etName.getText().toString(), etSurname.getText().toString(), true);
                        break;
                    case R.id.et_choose_username:
                        presenter.isUserNameAllowed(etUsername.getText().toString(), true);
                        break;
                }
                presenter.enteredDataUpdate();
            }
        };
    }


    private String composeMobile() {
        String mobileNumber = "";
        if (!TextUtils.isEmpty(mobileNumber)) {
            mobileNumber = ((Pair<String, String>) spCountryCode.getSelectedItem()).first + " ";
        }
        return mobileNumber;
    }

    /**
     * The username field gets a text drawable of the mail domain at its end, so the user types
     * only the part before it. The keyboard listener reruns every check when the keyboard closes,
     * and its Unregistrar is released in onDestroyView.
     */
    private void init() {
        // Must be assigned before setLayoutMargins on the next line, which branches on it.
        isTablet = getResources().getBoolean(R.bool.isTablet);
        setLayoutMargins(getResources().getConfiguration().orientation);
        Drawable domainDrawable = Drawing.createTextDrawable(getContext(), getResources(), " @stayprivatemail.com",
                R.color.preview_background_dark_grey);
        etUsername.setCompoundDrawablesWithIntrinsicBounds(null, null, domainDrawable, null);

        tilPassword.setHelperText(getLocalisedString(R.string.n_sign_up_password_is_too_short));
        tilUsername.setHelperText(getLocalisedString(R.string.n_sign_up_username_explanation));

        keyboardUnregistrar = KeyboardVisibilityEvent.INSTANCE.registerEventListener(getActivity(), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (!isOpen) {
                    presenter.isNameSurnameValid(etName.getText().toString(), etSurname.getText().toString(), false);
                    presenter.isNameSurnameValid(etName.getText().toString(), etSurname.getText().toString(), false);
                    presenter.isUserNameAllowed(etUsername.getText().toString(), false);
                    presenter.isPasswordValid(etPassword.getText().toString(), etConfirmPassword.getText().toString(), false);
                    presenter.isConfirmPasswordValid(etPassword.getText().toString(), etConfirmPassword.getText().toString(), false);
                    presenter.enteredDataUpdate();
                }
            }
        });

    }

    /**
     * Fills the country spinner from an XML map resource and preselects the first entry whose
     * first value equals the SIM country code reported by the presenter. With no match, the
     * spinner keeps its default first position.
     */
    private void initCountryCodes() {
        if (spCountryCode == null) return;
        ArrayList<Pair<String, String>> listMap = IOUtils.convertStringMapToListForNewUserFragment(
                IOUtils.getHashMapResource(getActivity(), R.xml.map_country_code));

        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(getActivity(), R.layout.view_user_country_code_item, listMap);
        countryCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spCountryCode.setAdapter(countryCodeAdapter);
        String simCountry = presenter.getSimCountryCode(getContext());

        for (int i = 0; i < listMap.size(); i++) {
            Pair<String, String> o = listMap.get(i);
            if (o.first.equals(simCountry)) {
                spCountryCode.setSelection(i);
                break;
            }
        }
    }

    private void initLogo() {
        // 10 dp converted to pixels for this display, used as the corner radius; at density 3.0
        // that is 30 px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());


        Glide.with(this).load(R.drawable.big_logo_spm_su)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new RoundedCorners(margin))
                .into(ivLogo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the dialog deferred by the timer's onFinish; the flag is cleared first so the
        // dialog appears once per expiry.
        if (isSessionExpired) {
            isSessionExpired = false;
            showSessionExpiredDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Released with the view because the listener reads the view fields found in findViews.
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
            keyboardUnregistrar = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a running countdown from calling back after the fragment is
        // destroyed; detachView pairs with attachView in onCreate.
        if (expiryTimer != null) {
            expiryTimer.cancel();
            expiryTimer = null;
        }
        presenter.detachView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The success code finishes the activity only on RESULT_OK, while the dialog code always
        // reports expiry.
        if (requestCode == REQ_CODE_SIMPLE_ALERT_SUCCESS) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            }
        } else if (requestCode == REQ_CODE_DIALOG) {
            presenter.sessionExpired();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the side margins whenever the orientation changes while the fragment is kept.
        setLayoutMargins(newConfig.orientation);
    }

    /**
     * Moves the two baseline guides inward by the same dp on both sides: 10 dp for a phone in
     * portrait, 30 dp for a phone in landscape, 80 dp for a tablet in portrait and 120 dp for a
     * tablet in landscape. Any non-portrait orientation counts as landscape. Example: a tablet in
     * landscape gets Utils.dpToPx(120) as both the start and end margin.
     */
    private void setLayoutMargins(int orientation) {
        int startDp = 0;
        int endDp = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isTablet) {
                startDp = 80;
                endDp = 80;
            } else {
                startDp = 10;
                endDp = 10;
            }
        } else {
            if (isTablet) {
                startDp = 120;
                endDp = 120;
            } else {
                startDp = 30;
                endDp = 30;
            }
        }
        ConstraintLayout.LayoutParams paramsStart = (ConstraintLayout.LayoutParams) bllStart.getLayoutParams();
        ConstraintLayout.LayoutParams paramsEnd = (ConstraintLayout.LayoutParams) bllEnd.getLayoutParams();
        paramsStart.setMarginStart(Utils.dpToPx(startDp));
        paramsEnd.setMarginEnd(Utils.dpToPx(endDp));

        // Setting the params back on the views makes the changed margins take effect in the next
        // layout.
        bllStart.setLayoutParams(paramsStart);
        bllEnd.setLayoutParams(paramsEnd);
    }

    @Override
    public void applyTheme(GetCompanyThemeResult getCompanyThemeResult) {
        // The argument is never read, and onViewCreated passes null. The button always uses the
        // scheme main colour, with light grey in the remaining states of the background selector.
        btnSignUp.setTextColor(Drawing.createColorSimpleSelector(Color.GRAY, Color.WHITE, Color.WHITE));
        btnSignUp.setBackgroundDrawable(Drawing.createRectSimpleRectBgWithDisableState(getActivity(),
                getResources().getColor(R.color.scheme_color_main), getResources().getColor(R.color.scheme_color_main), Color.LTGRAY,
                Color.LTGRAY, ThemeManager.RoundingSide.ALL));

    }

    @Override
    protected void onDisconnectedState() {
        // Connection state is forwarded so the presenter can take it into account.
        presenter.setInternetConnected(false);
    }

    @Override
    protected void onConnectedState() {
        presenter.setInternetConnected(true);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true so the host treats Back as consumed; the presenter decides what Back does.
        presenter.backPressed();
        return true;
    }

    @Override
    public void showNameError(String errorMsg) {
        // An error is set only when none is shown and the message is non-null, so a null message
        // never clears an error; the text watcher does the clearing. The surname, username and
        // password variants follow the same rule.
        if (tilName.getError() == null && errorMsg != null) {
            tilName.setError(errorMsg);
        }
    }

    @Override
    public void showSurnameError(String errorMsg) {
        if (tilSurname.getError() == null && errorMsg != null) {
            tilSurname.setError(errorMsg);
        }
    }

    @Override
    public void showUserNameError(String errorMsg) {
        if (tilUsername.getError() == null && errorMsg != null) {
            tilUsername.setError(errorMsg);
        }
    }

    @Override
    public void showMobileError(String errorMsg) {
    }

    @Override
    public void setSignUpEnabled(boolean b) {
        // The presenter drives this, after enteredDataUpdate, through the SignUpView interface.
        btnSignUp.setEnabled(b);
    }

    @Override
    public void updateUsernameValidationState() {
        // Reruns the username check with the flag false, as on focus loss.
        presenter.isUserNameAllowed(etUsername.getText().toString(), false);
    }

    @Override
    public void updateSignUpState() {
        presenter.enteredDataUpdate();
    }

    @Override
    public void setExpirySessionTimer(final long durationInSec) {
        // Ticks once per second for durationInSec seconds. A previously started countdown is
        // cancelled first, and the current one is cancelled in onDestroy.
        if (expiryTimer != null) {
            expiryTimer.cancel();
        }
        // CountDownTimer takes milliseconds, so the duration in seconds is multiplied by 1000,
        // with one tick per second.
        expiryTimer = new CountDownTimer(durationInSec * 1000, 1000) {

            @Override
            public void onTick(long leftTimeInMiliseconds) {
                // Example: 125500 ms left gives 125 here, then 2 minutes, a remainder of 5500 ms
                // and 5 seconds, which is shown as "2:05".
                long minutes = leftTimeInMiliseconds / 1000;
                long minuteLong = minutes / 60;
                String minuteResult = String.valueOf(minuteLong);
                long seconds = leftTimeInMiliseconds - minuteLong * 60 * 1000;
                seconds = seconds / 1000;
                String secondsResult = seconds >= 10 ? String.valueOf(seconds) : "0" + String.valueOf(seconds);//Add leading zero
                tvTimer.setText(minuteResult + ":" + secondsResult);
            }

            @Override
            public void onFinish() {
                if (AppForeground.get().isForeground() && getActivity() != null) { // checking if app is opened and fragment is added
                    showSessionExpiredDialog();
                } else {
                    //will show it onResume(when fragment and dialog fragment manager is created)
                    isSessionExpired = true;
                }
            }
        }.start();
    }

    /**
     * The dialog cannot be dismissed by touching outside it, and it targets this fragment with
     * REQ_CODE_DIALOG. Closing it therefore reaches onActivityResult and then
     * presenter.sessionExpired.
     */
    private void showSessionExpiredDialog() {
        DialogArgumentsBuilder dialogArgumentsBuilder = DialogArgumentsBuilder.builder(mLocalisationManager);
        dialogArgumentsBuilder.setTitle(getLocalisedString(R.string.sign_up_access_code_expired_title))
                .setMessage(getLocalisedString(R.string.sign_up_access_code_expired))
                .setPositiveButtonMessage(R.string.misc_ok)
                .setCanceledOnTouchOutside(false);
        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setArguments(dialogArgumentsBuilder.getArguments());
        dialogFragment.setTargetFragment(this, REQ_CODE_DIALOG);
        dialogFragment.show(getFragmentManager(), AlertDialogFragment.TAG);


    }

    @Override
    public void showPasswordError(String errorMsg) {
        if (tilPassword.getError() == null && errorMsg != null) {
            tilPassword.setError(errorMsg);
        }
    }

    @Override
    public Context context() {
        return getActivity();
    }

    @Override
    public void showLoading(boolean cancelable) {
        // The cancelable argument is not passed on; the same progress indicator is shown either
        // way.
        ProgressManager.show(getActivity());
    }

    @Override
    public void hideLoading(boolean cancelable) {
        ProgressManager.dismiss();
    }

    @Override
    public void showSucceededMessage(String message) {
        showSuccessMessage(message);
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        showErrorWithoutAction(errorMessage);
    }

    @Override
    public void showNoInternetError() {
        // Reuses the base class handler as if the network had just dropped.
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Override
    public void showUrlNotFoundError() {
        showUrlNotFoundDialog();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_up:
                // All field values are read at click time and sent as typed; composeMobile
                // supplies the mobile argument.
                presenter.addNewUserClicked(etUsername.getText().toString(),
                        etName.getText().toString(),
                        etSurname.getText().toString(),
                        composeMobile(),
                        etPassword.getText().toString(),
                        etConfirmPassword.getText().toString());
                break;
        }
    }
}
