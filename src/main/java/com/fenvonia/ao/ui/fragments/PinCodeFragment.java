/*
 * Runs the PIN-entry screen as the passive view of PinCodePresenter: it injects and attaches the
 * presenter in onCreate, builds a PinCodeArguments from four boolean fragment arguments once the
 * view exists, and detaches in onDestroy. Digits typed in PinCodeContainerView, biometric prompt
 * outcomes and dialog button results are all forwarded to the presenter, which calls back into the
 * PinCodeView methods here to change the title, show dialogs or finish the activity. Each alert
 * dialog is shown with this fragment as target and a request code, and onActivityResult maps that
 * code and the button result to one presenter call. Biometric availability is checked again on
 * every view creation and resume.
 */
package com.fenvonia.ao.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.AOConstants;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.auth.pin_code.PinCodePresenter;
import com.fenvonia.ao.clean_architecture.presentation.auth.pin_code.PinCodeView;
import com.fenvonia.ao.clean_architecture.presentation.auth.pin_code.entities.PinCodeArguments;
import com.fenvonia.ao.clean_architecture.presentation.di.module.authorization.PinCodeModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.ui.views.pin.PinCodeContainerView;
import com.fenvonia.ao.utils.DateTimeFormatter;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;

import androidx.core.content.ContextCompat;

import java.util.concurrent.Executor;

import javax.inject.Inject;

/**
 * Implements three roles at once: the presenter's view, the listener for completed or cancelled
 * PIN entry, and the click listener for the forgotten-PIN link.
 */
public class PinCodeFragment extends BaseFragment
        implements PinCodeView,
        PinCodeContainerView.OnPinActionListener,
        View.OnClickListener {

    private final static String TAG = PinCodeFragment.class.getName();

    // Dialog request codes
    private static final int DIALOG_REQUEST_PIN_RESET = 25;
    /**
     * Each code is passed to setTargetFragment and is the switch key in onActivityResult, so the
     * values must stay distinct from one another.
     */
    private static final int DIALOG_USER_SUSPENDED = 46;
    private static final int DIALOG_CANCEL = 69;
    private static final int DIALOG_INVALID_ENTRY = 70;
    private static final int DIALOG_PIN_DOES_NOT_MATCH = 96;
    private static final int DIALOG_BIOMETRIC_AUTHENTICATION = 98;

    // Dialog result codes
    private static final int DIALOG_RESULT_POSITIVE = 1;
    /**
     * onActivityResult compares resultCode only against these two values; for the cancel,
     * invalid-entry and reset dialogs any other result code leads to no presenter call.
     */
    private static final int DIALOG_RESULT_NEGATIVE = 2;

    //View
    private TextView tvTitle;
    private TextView tvForgotPin;
    private ImageView ivLogo;
    private PinCodeContainerView pcvContainer;

    /**
     * Stays null until onCreate injects it, so no view callback may run before onCreate.
     */
    @Inject
    PinCodePresenter presenter;

    /**
     * Holds the most recent dialog shown through this field, so onPause can dismiss it;
     * showCancelDialog uses a local variable instead, so that dialog is not stored here.
     */
    private AlertDialogFragment dialog;
    /**
     * Assigned only by initBiometric, which runs only on API 23+ when canAuthenticate reports
     * BIOMETRIC_SUCCESS.
     */
    private BiometricPrompt biometricPrompt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication())
                .getApplicationComponent()
                .plusPinCodeComponent(new PinCodeModule())
                .inject(this);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pin_code_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: setListeners and applyTheme both read the view fields that findViews
        // assigns.
        findViews(view);
        setListeners();
        // applyTheme ignores its message argument, so null is enough to theme the freshly inflated
        // views.
        applyTheme(null);

        // getArguments must be non-null here; any missing key falls back to false, so an empty
        // bundle yields a PinCodeArguments with all four flags false.
        Bundle args = getArguments();
        PinCodeArguments pinCodeArguments = new PinCodeArguments(
                args.getBoolean("ARG_SET_NEW_PIN_FLAG", false),
                args.getBoolean("ARG_IS_LOGIN_FLOW", false),
                args.getBoolean("ARG_PIN_AFTER_401", false),
                args.getBoolean("ARG_IS_SHARE_FLOW", false)
        );
        // Runs after findViews, so any view callback the presenter makes from viewCreated finds
        // the fields already set.
        presenter.viewCreated(pinCodeArguments);

        // BiometricManager is queried only from API 23; older devices always report biometrics as
        // unavailable to the presenter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BiometricManager biometricManager = BiometricManager.from(getActivity());
            presenter.setBiometricAuthenticationAvailable(biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS);
            if(biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS)
                initBiometric();
        } else {
            presenter.setBiometricAuthenticationAvailable(false);
        }
    }

    /**
     * Method for views initialization
     */
    private void findViews(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_pin_code_title);
        tvForgotPin = (TextView) view.findViewById(R.id.tv_pin_code_forgotten_pin);
        ivLogo = (ImageView) view.findViewById(R.id.iv_pin_code_logo);
        pcvContainer = (PinCodeContainerView) view.findViewById(R.id.pcv_container);
    }

    /**
     * Method for set up views listeners
     */
    private void setListeners() {
        pcvContainer.setOnPinActionListener(this);
        tvForgotPin.setOnClickListener(this);
    }

    private void initBiometric() {
        // BiometricPrompt delivers its callbacks on this executor, here the main thread.
        Executor executor = ContextCompat.getMainExecutor(getActivity());
        biometricPrompt = new BiometricPrompt(PinCodeFragment.this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                clearUserInput();
                presenter.setBiometricAuthenticationFailed(true);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                presenter.biometricAuthenticationSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                // Called for each unrecognised attempt while the prompt stays open, so the input
                // may be cleared and the failure reported several times in one prompt.
                super.onAuthenticationFailed();
                clearUserInput();
                presenter.setBiometricAuthenticationFailed(true);
            }
        });
    }

    @Override
    public void applyTheme(GetCompanyThemeResult message) {
        // Comparing with the literal first keeps this free of a NullPointerException if
        // COMPANY_IDENT is null; only that ident gets the bundled logo, every other ident asks the
        // activity to load one.
        if ("stayprivatemail".equals(AOConstants.COMPANY_IDENT))
            initLogo();
        else
            ((BaseActivity) getActivity()).loadLogo(ivLogo);
        // mThemeManager comes from BaseFragment and colours both text views before the PIN
        // container applies its own theme.
        mThemeManager.applyThemeTextColor(tvTitle, tvForgotPin);
        pcvContainer.applyTheme(mThemeManager);
    }

    private void initLogo() {
        // The image is a bundled drawable, so Glide skips its disk cache for it.
        Glide.with(this)
                .load(R.drawable.big_logo)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(ivLogo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Availability is checked again on every resume so it follows the current device state. A
        // fresh prompt is built each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BiometricManager biometricManager = BiometricManager.from(getActivity());
            presenter.setBiometricAuthenticationAvailable(biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS);
            if(biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS)
                initBiometric();
        } else {
            presenter.setBiometricAuthenticationAvailable(false);
        }
        presenter.onResumeCalled();
    }

    @Override
    public void onPause() {
        // Clearing input on pause means partially typed digits are not still shown when the screen
        // returns.
        super.onPause();
        clearUserInput();
        presenter.onPauseCalled();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in onCreate so the presenter stops referring to this fragment once
        // it is destroyed.
        presenter.detachView();
    }

    @Override
    public Context context() {
        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }

    @Override
    public void showLoading(boolean isNeedShow) {
        Log.e("XXXXXXXX", "PinCodeContainerView - showLoading");
        // A false flag is a no-op; the presenter decides whether a spinner is shown at all.
        if (isNeedShow)
            ProgressManager.show(getActivity());
    }

    @Override
    public void hideLoading(boolean isNeedHide) {
        Log.e("XXXXXXXXX", "PinCodeContainerView - hideLoading");
        if (isNeedHide)
            ProgressManager.dismiss();
    }

    @Override
    public void showSucceededMessage(String message) {
        showSuccessMessage(message);
    }

    @Override
    public void showErrorMessage(String message) {
        showErrorWithoutAction(message);
    }

    @Override
    public void showNoInternetError() {
        // Reuses the base fragment's connectivity handling by reporting a DISCONNECTED state
        // rather than building its own dialog.
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Override
    public void showUrlNotFoundError() {
        showUrlNotFoundDialog();
    }

    @Override
    public void setForgetPinEnabled(boolean isEnabled) {
        // Enabling ORs the underline into the existing paint flags; disabling hides the link with
        // GONE, and a later enable only underlines it without making it visible again.
        if (isEnabled)
            tvForgotPin.setPaintFlags(tvForgotPin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        else
            tvForgotPin.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    @Override
    public void setCancelText(String cancelText) {
        pcvContainer.setCancelText(cancelText);
    }

    @Override
    public void clearUserInput() {
        pcvContainer.clear();
    }

    @Override
    public void finishPinCodeActivity() {
        getActivity().finish();
    }

    @Override
    public void showUserSuspendedDialog(String message) {
        // Not cancelable, so the dialog ends only through its OK button; onActivityResult then
        // calls userSuspendedOkClicked whatever the result code.
        DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(mLocalisationManager);
        builder.setTitle("The user has been suspended.")
                .setMessage(message)
                .setPositiveButtonMessage(R.string.misc_ok);
        dialog = new AlertDialogFragment();
        dialog.setArguments(builder.getArguments());
        dialog.setCancelable(false);
        dialog.setTargetFragment(this, DIALOG_USER_SUSPENDED);
        dialog.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void showCancelDialog(String title, String message, String positiveButton) {
        DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(mLocalisationManager);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButtonMessage(positiveButton)
                .setNegativeButtonMessage(getLocalisedString(R.string.misc_exit_log_in_process));
        // Only the negative "exit log in process" button leads to a presenter call; the positive
        // button just closes the dialog.
        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setArguments(builder.getArguments());
        dialogFragment.setCancelable(false);
        dialogFragment.setTargetFragment(this, DIALOG_CANCEL);
        dialogFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void showInvalidEntryDialog() {
        DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(mLocalisationManager);
        builder.setTitle(getLocalisedString(R.string.pin_code_251t))
                .setMessage(getLocalisedString(R.string.pin_code_251))
                .setPositiveButtonMessage(getLocalisedString(R.string.misc_enter_my_pin_again))
                .setNegativeButtonMessage(getLocalisedString(R.string.misc_request_pin_reset));
        dialog = new AlertDialogFragment();
        dialog.setArguments(builder.getArguments());
        dialog.setCancelable(false);
        dialog.setTargetFragment(this, DIALOG_INVALID_ENTRY);
        dialog.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void showRequestPINResetDialog() {
        // The message is the first localised part followed by the reset wait stored in preferences
        // as minutes, converted to an hour-based text by DateTimeFormatter.
        String message = getLocalisedString(R.string.msg_forgotten_pin_message_part_1)
                + DateTimeFormatter.formatMinuteDurationToHoursWithoutLeadingZero(PrefsUtils.getAppPinCodeMinutesToReset());
        DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(mLocalisationManager);
        builder.setTitle(R.string.msg_forgotten_pin_title)
                .setMessage(message)
                .setPositiveButtonMessage(R.string.misc_yes)
                .setNegativeButtonMessage(R.string.misc_cancel);
        // Unlike the suspended and invalid-entry dialogs this one stays cancelable, and it is
        // shown through the activity's support fragment manager.
        dialog = new AlertDialogFragment();
        dialog.setArguments(builder.getArguments());
        dialog.setTargetFragment(this, DIALOG_REQUEST_PIN_RESET);
        dialog.show(getActivity().getSupportFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void updateUserInputForConfirmationPin() {
        // Empties the digits so the same container can take the second, confirming entry of a new
        // PIN.
        pcvContainer.clear();
    }

    @Override
    public void showPinNotMatchDialog(String title, String message) {
        DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(mLocalisationManager);
        builder.setTitle(title)
                .setMessage(message)
                .setCanceledOnTouchOutside(false)
                .setPositiveButtonMessage(R.string.misc_ok);
        dialog = new AlertDialogFragment();
        dialog.setArguments(builder.getArguments());
        dialog.setTargetFragment(this, DIALOG_PIN_DOES_NOT_MATCH);
        // DIALOG_PIN_DOES_NOT_MATCH has no case in onActivityResult, so its result goes to the
        // default branch.
        dialog.show(getActivity().getSupportFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void showUserBiometricAuthenticationDialog(String biometricOption, String username) {
        DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(mLocalisationManager);
        builder.setMessage(biometricOption)
                .setCanceledOnTouchOutside(false)
                .setPositiveButtonMessage(username)
                .setNegativeButtonMessage(R.string.misc_cancel);
        dialog = new AlertDialogFragment();
        dialog.setArguments(builder.getArguments());
        // The positive button carries the username; onActivityResult turns a positive result into
        // true and every other result into false.
        dialog.setTargetFragment(this, DIALOG_BIOMETRIC_AUTHENTICATION);
        dialog.show(getActivity().getSupportFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void showBiometricAuthenticationDialog() {
        // The title joins a localised prefix with the app name read by plain getString, so the app
        // name itself is not localised.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getLocalisedString(R.string.n_biometric_dialog_title) + getString(R.string.app_name))
                .setSubtitle(getLocalisedString(R.string.n_biometric_dialog_subtitle))
                .setNegativeButtonText(getLocalisedString(R.string.n_biometric_use_pin))
                .build();
        // The outcome arrives asynchronously through the callbacks registered in initBiometric,
        // not as a return value.
        biometricPrompt.authenticate(promptInfo);
    }

    @Override
    public void onPinAdmitted(String pin) {
        // The container reports a finished PIN; checking it is left entirely to the presenter.
        presenter.pinCodeAdmitted(pin);
    }

    @Override
    public void onPinCanceled() {
        presenter.pinCodeCanceled();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For example, on the invalid-entry dialog the "request PIN reset" button is the negative
        // one, so resultCode 2 reaches requestPINResetClicked, while "enter my PIN again" (1) does
        // nothing here.
        switch (requestCode) {
            case DIALOG_USER_SUSPENDED: {
                presenter.userSuspendedOkClicked();
                break;
            }
            case DIALOG_CANCEL: {
                if (resultCode == DIALOG_RESULT_NEGATIVE)
                    presenter.exitLogInProcessClicked();
                break;
            }
            case DIALOG_INVALID_ENTRY: {
                if (resultCode == DIALOG_RESULT_NEGATIVE)
                    presenter.requestPINResetClicked();
                break;
            }
            case DIALOG_REQUEST_PIN_RESET: {
                if (resultCode == DIALOG_RESULT_POSITIVE)
                    presenter.resetPinCodeClicked();
                break;
            }
            case DIALOG_BIOMETRIC_AUTHENTICATION: {
                presenter.userBiometricAuthenticationClicked(resultCode == DIALOG_RESULT_POSITIVE);
                break;
            }
            default: {
                // Request codes not listed above, including the PIN mismatch one, are passed to
                // the base class unchanged.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the forgotten-PIN link is registered with this listener, and it opens the reset
        // dialog directly without asking the presenter first.
        if (v.getId() == R.id.tv_pin_code_forgotten_pin) {
            showRequestPINResetDialog();
        }
    }
}
