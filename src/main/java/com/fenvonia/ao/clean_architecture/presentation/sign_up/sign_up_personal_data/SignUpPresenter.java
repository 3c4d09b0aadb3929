/*
 * Validates a sign-up form's username, name, surname, password and mobile, keeps one validity flag
 * per field, and submits the new account through the interactor. The view calls the public
 * validators as the user types, either silently or with error messages. It then calls
 * enteredDataUpdate, which enables the sign-up button from the combined flags. addNewUserClicked
 * re-checks those flags and the mobile, builds a full name, and hands off to addNewUser.
 * addNewUser runs the request on an IO thread, handles the result on the main thread, and either
 * routes onward or maps per-field server errors back to the view. The connection state stored by
 * setInternetConnected gates both submission and the remote username check.
 */
package com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_personal_data;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.exceptions.AddNewUserException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.DefaultException;
import com.fenvonia.ao.clean_architecture.domain.exceptions.NoInternetException;
import com.fenvonia.ao.clean_architecture.domain.sing_up.SignUpInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.entities.AddNewUserVerifyField;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.entities.SignUpSecurityCode;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpPresenter extends BasePresenter<SignUpView> {

    /**
     * Only ASCII letters, digits, dot, underscore and hyphen are allowed. The asterisk lets an
     * empty string match, so isUserNameAllowed rejects emptiness before using this pattern.
     */
    private static final String REGEX_USERNAME = "^[a-zA-Z0-9._-]*$";
    private static final String REGEX_PASSWORD = "^[A-z!#$.,-_0-9]+$";
    /**
     * \w covers letters, digits and underscore only, so a single name containing a space or hyphen
     * fails. Name and surname are joined with a space only after each has passed on its own.
     */
    private static final String REGEX_PERSONAL_NAME = "^[\\w]+$";
    private static final String DEFAULT_COUNTRY_CODE = "+44";
    /**
     * Checks only the raw input's first character, which must be a digit or '+'.
     */
    private static final String REGEX_FIRST_SYMBOL_MOBILE = "^[0-9+].*$";
    /**
     * Applied after '+', space and '-' are stripped, and requires 5 to 18 digits in total.
     */
    private static final String REGEX_MOBILE = "^[0-9]{5,18}?$";
    private static final String REGEX_PLUS = "[+]";
    /**
     * Each '+', space or '-' is a split point, so joining the split pieces removes those symbols.
     */
    private static final String REGEX_ALLOWED_SYMBOLS_MOBILE = "[+ -]";
    private final SignUpInteractor interactor;
    private final Router router;
    /**
     * Starts true and changes only through setInternetConnected.
     */
    private boolean isInternetConnected;
    /**
     * The four field flags start false and are written by the validators and the server callbacks.
     * enteredDataUpdate requires all four; the mobile has no flag.
     */
    private boolean isUsernameValid;
    private boolean isNameValid;
    private boolean isSurnameValid;
    private boolean isPasswordValid;
    /**
     * Every validator overwrites these shared fields, so their contents only mean something right
     * after assignment inside one method.
     */
    private Pattern pattern;
    private Matcher matcher;
    private final ResourceManager resourceManager;
    /**
     * Supplies the session expiry seconds shown by the timer and the auth code sent with the
     * sign-up request.
     */
    private final SignUpSecurityCode signUpSecurityCode;
    private final String promoCode;
    private final String email;

    public SignUpPresenter(final SignUpInteractor interactor, Router router, ResourceManager resourceManager,
                           SignUpSecurityCode signUpSecurityCode, String email, String promoCode) {
        this.interactor = interactor;
        this.router = router;
        this.resourceManager = resourceManager;
        this.signUpSecurityCode = signUpSecurityCode;
        this.email = email;
        this.promoCode = promoCode;
        this.isInternetConnected = true;
        this.isUsernameValid = false;
        this.isNameValid = false;
        this.isSurnameValid = false;
        this.isPasswordValid = false;
    }

    public void viewCreated(){
        // Long.parseLong throws NumberFormatException if the expiry text is not a whole number.
        mView.setExpirySessionTimer(Long.parseLong(signUpSecurityCode.getAuthExpirySecs()));
    }

    /**
     * Submission trusts the stored flags and does not re-run the validators. Only the mobile is
     * checked afresh here, and that check may show its own error.
     */
    public void addNewUserClicked(String username, String name, String surname, String phone, String password, String confirmPassword){
        if(!isInternetConnected) {
            super.showErrorMessage(new NoInternetException("Network unavailable. Please check your connection."));
            return;
        }
        boolean isDataValidated =  true;
        if(!isUsernameValid) {
            isDataValidated = false;
            mView.showUserNameError(resourceManager.getLocalizedString(R.string.n_sing_up_error_username));
        }
        // isNameSurnameValid marks an empty field as valid when the other is filled. So name "Ann"
        // with an empty surname sets both flags and reaches the last branch: "Ann" + " " + ""
        // trims to "Ann".
        String fullName;
        if(!isNameValid && isSurnameValid){
            fullName = surname.trim();
        }else if(isNameValid && !isSurnameValid){
            fullName = name.trim();
        }else if(isNameValid && isSurnameValid){
            fullName = (name.trim()+" "+surname.trim()).trim();
        }else{
            fullName = null;
            isDataValidated = false;
        }
        // An empty phone passes isMobileValid, so "" is sent as the mobile.
        String mobile = "";
        if (!isMobileValid(phone)) {
            isDataValidated = false;
        } else {
            mobile = phone;
        }

        if(! isPasswordValid)   isDataValidated =  false;
        // Username and password are trimmed here. Email and promo code are passed on exactly as
        // the constructor received them.
        if(isDataValidated) addNewUser(username.trim(), fullName, email, mobile, promoCode, password.trim());

    }

    /**
     * Either name alone is enough, because the empty one is set valid without checks. Both empty
     * leaves both flags false, so addNewUserClicked refuses to submit.
     */
    public void isNameSurnameValid (String name, String surname, boolean isSilently){
        if(name.trim().isEmpty() && surname.trim().isEmpty()){
            isNameValid = false;
            isSurnameValid = false;
        }else if(!name.trim().isEmpty() && surname.trim().isEmpty()){
            isNameValid(name, isSilently);
            isSurnameValid = true;
        }else if(name.trim().isEmpty() && !surname.trim().isEmpty()){
            isSurnameValid(surname, isSilently);
            isNameValid = true;
        }else{
            isNameValid(name, isSilently);
            isSurnameValid(surname, isSilently);
        }
    }

    /**
     * Checks run on the trimmed text in order: length at least 2, length at most 30, then the
     * pattern. Only the first failure sets a message, and a pass does not clear an earlier one;
     * enteredDataUpdate clears errors once everything is valid.
     */
    private void isNameValid (String name, boolean isSilently){
        pattern = Pattern.compile(REGEX_PERSONAL_NAME);
        matcher = pattern.matcher(name.trim());
        if(name.trim().length() < 2){
            if(!isSilently) mView.showNameError(resourceManager.getLocalizedString(R.string.n_sign_up_please_enter_at_least_2_character));
            isNameValid = false;
        }else if(name.trim().length() > 30){
            if(!isSilently) mView.showNameError(resourceManager.getLocalizedString(R.string.inv_invalid_name));
            isNameValid =false;
        }else if(!matcher.matches()){
            if(!isSilently)mView.showNameError(resourceManager.getLocalizedString(R.string.n_sign_up_please_check_name));
            isNameValid = false;
        }else
            isNameValid = true;
    }

    /**
     * Same rules as isNameValid, but writes isSurnameValid and uses the surname error and message.
     */
    private void isSurnameValid (String surname, boolean isSilently){
        pattern = Pattern.compile(REGEX_PERSONAL_NAME);
        matcher = pattern.matcher(surname.trim());
        if(surname.trim().length() < 2){
            if(!isSilently)  mView.showSurnameError(resourceManager.getLocalizedString(R.string.n_sign_up_please_enter_at_least_2_character));
            isSurnameValid = false;
        }else if(surname.trim().length() > 30){
            if(!isSilently)  mView.showSurnameError(resourceManager.getLocalizedString(R.string.inv_invalid_name));
            isSurnameValid =false;
        }else if(!matcher.matches()){
            if(!isSilently)  mView.showSurnameError(resourceManager.getLocalizedString(R.string.n_sign_up_please_check_last_name));
            isSurnameValid = false;
        }else
            isSurnameValid = true;
    }

    /**
     * Order: both empty gives invalid with no message; then surrounding spaces with a short
     * trimmed length; then a trimmed length outside 8 to 128; then an empty confirmation, which is
     * invalid silently; then the comparison of trimmed values. A match clears the password error.
     */
    public void isPasswordValid (String password, String confirmPass, boolean isSilently){
        pattern = Pattern.compile(REGEX_PASSWORD);
        matcher = pattern.matcher(password);
        String passwordTrim = password.trim();
        String confirmPassTrim = confirmPass.trim();

        if(passwordTrim.isEmpty()&&confirmPassTrim.isEmpty()) {
            isPasswordValid = false;
            return;
        }

        // Example: "  abc" trims to "abc", whose length 3 differs from 5 and is under 8, so the
        // spaces message wins over the too-short one. A password with surrounding spaces and at
        // least 8 trimmed characters passes.
        if(passwordTrim.length() != password.length() && passwordTrim.length()<8){
            if(!isSilently)mView.showPasswordError(resourceManager.getLocalizedString(R.string.n_password_start_or_end_with_space));
            isPasswordValid = false;
        }else if(passwordTrim.length() < 8 || passwordTrim.length() > 128){
            if(!isSilently)mView.showPasswordError(resourceManager.getLocalizedString(R.string.n_sign_up_password_is_too_short));
            isPasswordValid = false;
        }else if(!confirmPassTrim.isEmpty()){
            if(!passwordTrim.equals(confirmPassTrim)){
                if(!isSilently)mView.showPasswordError(resourceManager.getLocalizedString(R.string.n_sign_up_passwords_do_not_match));
                isPasswordValid = false;
            }else{
                if(!isSilently)mView.showPasswordError(null);
                isPasswordValid = true;
            }
        } else{
            isPasswordValid = false;
        }
    }

    /**
     * Differs from isPasswordValid in two ways. An empty password with a non-empty confirmation
     * shows "please check password", and a match sets the flag without clearing the shown error.
     */
    public void isConfirmPasswordValid (String password, String confirmPass, boolean isSilently){
        if(password.trim().isEmpty() && confirmPass.trim().isEmpty()) {
            isPasswordValid = false;
        }else if (password.trim().isEmpty() ) {
            if(!isSilently)mView.showPasswordError(resourceManager.getLocalizedString(R.string.n_sign_up_please_check_password));
            isPasswordValid = false;
        }else if(password.trim().length() != password.length() && password.trim().length()<8){
            if(!isSilently)mView.showPasswordError(resourceManager.getLocalizedString(R.string.n_password_start_or_end_with_space));
            isPasswordValid = false;
        }else if(password.trim().length() < 8 || password.trim().length() > 128){
            if(!isSilently)mView.showPasswordError(resourceManager.getLocalizedString(R.string.n_sign_up_password_is_too_short));
            isPasswordValid = false;
        }else if(!confirmPass.trim().isEmpty()){
            if(!password.trim().equals(confirmPass.trim())){
                if(!isSilently)mView.showPasswordError(resourceManager.getLocalizedString(R.string.n_sign_up_passwords_do_not_match));
                isPasswordValid = false;
            }else{
                isPasswordValid = true;
            }
        } else{
            isPasswordValid = false;
        }
    }

    private void addNewUser(String username, String fullName, String email, String phone, String promoCode, String password){
        // Loading is shown before subscribing. doOnEvent hides it on both success and error,
        // before the subscribe callbacks run.
        mView.showLoading(false);

        mCompositeDisposable.add(
                interactor.completeMailUserSignUp(username, fullName, email, phone, signUpSecurityCode.getAuthCode(), promoCode, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent((userToken, throwable) -> mView.hideLoading(false))
                .subscribe(
                        // onSuccess
                        router::navigateToSplashWIthTeleportLink,
                        // onError
                        throwable -> {
                            // Each key in the server's error map sends its message to that field's
                            // view; keys other than the four listed are ignored. An empty username
                            // message falls back to the local text, marks the username invalid,
                            // and asks the view to refresh the sign-up state.
                            if (throwable instanceof AddNewUserException) {
                                AddNewUserException e = (AddNewUserException) throwable;
                                for (AddNewUserVerifyField key : e.getErrors().keySet()) {
                                    if (key.equals(AddNewUserVerifyField.USER_NAME)){
                                            if(TextUtils.isEmpty(e.getErrors().get(key))){
                                                mView.showUserNameError(resourceManager.getLocalizedString(R.string.n_sing_up_error_username));
                                                isUsernameValid = false;
                                                mView.updateSignUpState();
                                            }else{
                                                mView.showUserNameError(e.getErrors().get(key));
                                            }

                                    } else if (key.equals(AddNewUserVerifyField.PERSONAL_NAME)){
                                        mView.showNameError(e.getErrors().get(key));
                                    }else if (key.equals(AddNewUserVerifyField.MOBILE_NUMBER)){
                                        mView.showMobileError(e.getErrors().get(key));
                                    }else if (key.equals(AddNewUserVerifyField.PASSWORD)){
                                        mView.showPasswordError(e.getErrors().get(key));
                                    }
                                }
                                // The general details message is shown as well as any field
                                // errors, when it is non-empty.
                                if (!TextUtils.isEmpty(e.getDetails())) mView.showErrorMessage(e.getDetails());
                            } else if(throwable instanceof NoInternetException){
                                // Shows the exception's details directly instead of using the base
                                // presenter's generic handling.
                                mView.showErrorMessage(((DefaultException)throwable).getDetails());
                            }
                            else {
                                // Any other failure goes to BasePresenter's error display.
                                super.showErrorMessage(throwable);
                            }
                        }));
    }

    /**
     * Steps: an empty name or no connection gives invalid with no message; a pattern failure shows
     * a message unless silent; silent mode accepts after the local check; otherwise the server
     * decides asynchronously.
     */
    public void isUserNameAllowed(String username, boolean isSilently){
        if(username.trim().isEmpty()) {
            isUsernameValid = false;
            return;
        }
        if(!isInternetConnected) {
            isUsernameValid = false;
            return;
        }
        pattern = Pattern.compile(REGEX_USERNAME);
        matcher = pattern.matcher(username.trim());
        if(!matcher.matches()){
            isUsernameValid = false;
            if(!isSilently)mView.showUserNameError(resourceManager.getLocalizedString(R.string.n_sing_up_error_username));
            return;
        }
        // Silent mode never asks the server, so a taken name can be flagged valid here. The server
        // then rejects it through AddNewUserException at submission.
        if(isSilently){
            isUsernameValid = true;
            return;
        }
        mCompositeDisposable.add(
                interactor.isUserNameAllowed(username.trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        allowed -> {
                            if(!allowed)mView.showUserNameError(resourceManager.getLocalizedString(R.string.n_sing_up_error_username));
                            // The server's answer becomes the flag, and the view is asked to
                            // refresh so the button state follows it.
                            isUsernameValid = allowed;
                            mView.updateSignUpState();
                        },
                        // onError
                        throwable -> {
                            showErrorMessage(throwable);
                        })
        );
    }

    public void enteredDataUpdate(){
        // Returns quietly when no view is attached.
        if(mView == null) return;

        // The mobile is not part of this condition; it is validated only on submission.
        if(isUsernameValid && isNameValid && isSurnameValid && isPasswordValid){
            mView.showPasswordError(null);
            mView.showNameError(null);
            mView.showSurnameError(null);

            mView.showUserNameError(null);
            mView.setSignUpEnabled(true);
        } else{
            mView.setSignUpEnabled(false);
        }


    }

    public void setInternetConnected(boolean isInternetConnected){
        this.isInternetConnected = isInternetConnected;
        // isUserNameAllowed marks the username invalid while offline, so regaining the connection
        // asks the view to validate it again.
        if(isInternetConnected && !isUsernameValid) mView.updateUsernameValidationState();
    }

    /**
     * A null or empty mobile counts as valid because the field is optional. A non-empty mobile
     * must pass three checks, and each failure shows the same invalid-mobile message.
     */
    private boolean isMobileValid(String mobile) {
        if(!TextUtils.isEmpty(mobile)) {
            pattern = Pattern.compile(REGEX_FIRST_SYMBOL_MOBILE);
            matcher = pattern.matcher(mobile);
            if(!matcher.matches()) {
                mView.showMobileError(resourceManager.getLocalizedString(R.string.inv_invalid_mobile));
                return false;
            }
            // Counts '+' anywhere in the string, so more than one fails. A single '+' after the
            // first character passes this check and is stripped later.
            if(!isContainOnePlus(mobile)){
                mView.showMobileError(resourceManager.getLocalizedString(R.string.inv_invalid_mobile));
                return false;
            }
            // Example: "+1 555-0100" splits to "", "1", "555", "0100" and joins to "15550100". Its
            // 8 digits satisfy REGEX_MOBILE.
            String[] mobileArr = mobile.split(REGEX_ALLOWED_SYMBOLS_MOBILE);
            StringBuilder mobileFiltered = new StringBuilder();
            for(String s: mobileArr){
                mobileFiltered.append(s);
            }
            pattern = Pattern.compile(REGEX_MOBILE);
            matcher = pattern.matcher(mobileFiltered.toString());
            if(!matcher.matches()) {
                mView.showMobileError(resourceManager.getLocalizedString(R.string.inv_invalid_mobile));
                return false;
            }
        }
        return true;
    }

    private boolean isContainOnePlus(String phone){
        pattern = Pattern.compile(REGEX_PLUS);
        matcher = pattern.matcher(phone);
        int counter = 0;
        while (matcher.find()) {
            counter++;
        }
        // Zero or one '+' is accepted.
        return counter <= 1;
    }

    public String getSimCountryCode(final Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's ISO region is upper-cased because libphonenumber looks regions up by
        // upper-case codes. For example, "gb" becomes "GB", maps to 44, and returns "+44".
        String countryCodeValue = manager.getSimCountryIso().toUpperCase(Locale.ROOT);
        // Without a SIM region, DEFAULT_COUNTRY_CODE is returned instead of querying
        // libphonenumber.
        if(countryCodeValue.isEmpty()) return DEFAULT_COUNTRY_CODE;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        return "+"+phoneUtil.getCountryCodeForRegion(countryCodeValue);
    }

    /**
     * Leaving the screen goes to login. No presenter state is reset here.
     */
    public void backPressed() {
        router.navigateToLogin();
    }

    /**
     * Same destination as backPressed.
     */
    public void sessionExpired() {
        router.navigateToLogin();
    }

}
