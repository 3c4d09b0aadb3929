/*
 * Shows the signed-in user's account details in editable fields, tracks whether any field differs
 * from the last loaded values, and sends changes to the backend when the action-bar save item is
 * tapped. Data comes from a content-provider cursor loaded through LoaderManager, and
 * initAccountData copies it into baseline fields. afterTextChanged and onCountrySelected compare
 * against those baselines to set two dirty flags. Saving runs a phone check, then a username
 * update whose EventBus result triggers the info update; the info result either opens a
 * security-code step or reloads user info, which reruns the loader. User rights decide which
 * fields stay editable, and a save-or-discard dialog reports back through onActivityResult.
 */
package com.fenvonia.ao.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities.FieldsToVerify;
import com.fenvonia.ao.clean_architecture.presentation.change_pin.ChangePinActivity;
import com.fenvonia.ao.clean_architecture.presentation.di.module.my_account.MyAccountModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.clean_architecture.presentation.my_account.MyAccountInfoPresenter;
import com.fenvonia.ao.clean_architecture.presentation.my_account.MyAccountView;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.eventbus.userevents.UserInfoLoadedEvent;
import com.fenvonia.ao.eventbus.userevents.UserInfoUpdatedEvent;
import com.fenvonia.ao.eventbus.userevents.UserNameUpdatedEvent;
import com.fenvonia.ao.io.models.user.LogoutReason;
import com.fenvonia.ao.io.models.user.LogoutType;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.services.AOService;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.ui.ChangePasswordActivity;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.ActivityUtils;
import com.fenvonia.ao.utils.ApplicationUtils;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click, loader, text-watcher and country-picker listener, so all five watched
 * fields share one afterTextChanged recomputation.
 */
public class MyAccountInfoFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, TextWatcher,
        CountryCodePicker.OnCountryChangeListener, CountryCodePicker.DialogEventsListener, MyAccountView
{
    /**
     * Request code matched in onActivityResult to handle the outcome of the security-code step.
     */
    private static final int REQUEST_CODE_SECURITY_CODE = 43 ;
    /**
     * Target request code given to the save-or-discard dialog, so the button choice arrives in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_ALERT_DIALOG = 23 ;
    private final String TAG = MyAccountInfoFragment.class.getSimpleName();
    /**
     * Injected in onCreate, attached right after injection and detached in onDestroy.
     */
    @Inject MyAccountInfoPresenter presenter ;
    private EditText mEtUsername;
    private EditText mEtPersonalName;
    private EditText mEtEmail;
    private EditText mEtSystemEmail;
    private EditText mEtRecoveryEmail;
    private EditText mEtMobile;
    private View mChangePassword;
    private View mChangePin;
    private CountryCodePicker countryCodePicker;
    /**
     * Baseline values from the last load. The dirty checks compare trimmed field text against
     * these, so they must be assigned before any setText on a watched field.
     */
    private String mUserName;
    private String mPersonalName;
    private String mEmailAddress;
    private String mRecoveryEmail;
    private String mSystemEmailAddress;
    /**
     * Compared against "+" plus the picker's dialling code, so a stored value without the leading
     * plus makes the mobile look edited.
     */
    private String mCountryCode;
    private String mMobileNumber;
    private String mCountryCodeAlpha;
    /**
     * Kept so enableSaveButton can reach the save view; it stays null until onCreateOptionsMenu
     * runs, and earlier calls then do nothing.
     */
    private Menu mMenu;

    /**
     * Covers personal name, email, recovery email, mobile and country; the username has its own
     * flag because it is saved through a separate service call that runs first.
     */
    private boolean isUserInfoChanged;
    private boolean isUserNameChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AOApplication aoApplication = ((AOApplication) (getActivity().getApplication()));
        // Injection must run before attachView, since the presenter field is null until the
        // component fills it.
        aoApplication.getApplicationComponent().plusMyAccountComponent(new MyAccountModule()).inject(this);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_my_account, container, false);
        mEtUsername = v.findViewById(R.id.etv_account_username);
        mEtPersonalName = v.findViewById(R.id.etv_account_name);
        mEtEmail = v.findViewById(R.id.etv_account_email);
        mEtSystemEmail = v.findViewById(R.id.etv_account_system_email);
        mEtRecoveryEmail = v.findViewById(R.id.etv_recovery_email);
        mEtMobile = v.findViewById(R.id.etv_account_mobile);
        countryCodePicker = v.findViewById(R.id.ccp_picker);

        // The system email field gets no watcher because applyUserRights disables it
        // unconditionally.
        mEtPersonalName.addTextChangedListener(this);
        mEtEmail.addTextChangedListener(this);
        mEtRecoveryEmail.addTextChangedListener(this);
        mEtMobile.addTextChangedListener(this);
        mEtUsername.addTextChangedListener(this);

        countryCodePicker.setOnCountryChangeListener(this);
        countryCodePicker.setDialogEventsListener(this);

        mChangePassword = v.findViewById(R.id.ll_change_pass);
        mChangePassword.setOnClickListener(this);
        mChangePin = v.findViewById(R.id.ll_change_pin);
        mChangePin.setOnClickListener(this);
        // The theme argument is not read here, so null is passed. Rights are applied after the
        // theme so their disabled colours overwrite the normal text colours.
        applyTheme(null);
        applyUserRights();
        return v;
    }

    @Override
    public void applyTheme(GetCompanyThemeResult getCompanyThemeResult) {
        mThemeManager.applyThemeComplexBtns(false, (LinearLayout) mChangePassword);
        mThemeManager.applyThemeComplexBtns(false, (LinearLayout) mChangePin);
        mEtPersonalName.setTextColor(mThemeManager.getColor());
        mEtUsername.setTextColor(mThemeManager.getColor());
        mEtEmail.setTextColor(mThemeManager.getColor());
        mEtSystemEmail.setTextColor(mThemeManager.getColor());
        mEtMobile.setTextColor(mThemeManager.getColor());
        mEtRecoveryEmail.setTextColor(mThemeManager.getColor());
    }

    @Override
    public void applyUserRights() {
        super.applyUserRights();
        if (mUserController.canEditOwnData()) {
            applyCanEditOwnData();
        } else {
            applyCanNotEditOwnData();
        }

        // The system email stays read-only whatever the rights say.
        mEtSystemEmail.setEnabled(false);
        mEtSystemEmail.setTextColor(mThemeManager.getColorDisabled());
        mEtSystemEmail.setHintTextColor(mThemeManager.getColorDisabled());
    }

    private void applyCanEditOwnData() {
        // Each code in the non-edit list disables one field or hides one button. Codes not in the
        // switch are ignored, and a null list leaves every field editable.
        ArrayList<String> eidtDataRights = mUserController.getNonEditFields();
        if (eidtDataRights != null) {
            for (String right : eidtDataRights) {
                switch (right) {
                    case "N":
                        mEtPersonalName.setEnabled(false);
                        mEtPersonalName.setTextColor(mThemeManager.getColorDisabled());
                        mEtPersonalName.setHintTextColor(mThemeManager.getColorDisabled());
                        break;
                    case "U":
                        mEtUsername.setEnabled(false);
                        mEtUsername.setTextColor(mThemeManager.getColorDisabled());
                        mEtUsername.setHintTextColor(mThemeManager.getColorDisabled());
                        break;
                    case "E":
                        mEtEmail.setEnabled(false);
                        mEtEmail.setTextColor(mThemeManager.getColorDisabled());
                        mEtEmail.setHintTextColor(mThemeManager.getColorDisabled());
                        break;
                    case "M":
                        mEtMobile.setEnabled(false);
                        mEtMobile.setTextColor(mThemeManager.getColorDisabled());
                        mEtMobile.setHintTextColor(mThemeManager.getColorDisabled());
                        break;
                    case "R":
                        mEtRecoveryEmail.setEnabled(false);
                        mEtRecoveryEmail.setTextColor(mThemeManager.getColorDisabled());
                        mEtRecoveryEmail.setHintTextColor(mThemeManager.getColorDisabled());
                        break;
                    case "P":
                        mChangePassword.setVisibility(View.GONE);
                        break;
                    case "I":
                        mChangePin.setVisibility(View.GONE);
                        break;
                }
            }
        }

        // The change-PIN button is hidden when the app does not require a PIN, whatever the list
        // contained.
        if (!PrefsUtils.getAppRequirePin()) {
            mChangePin.setVisibility(View.GONE);
        }
    }

    /**
     * Without the edit right, every editable field is disabled and both change buttons are hidden.
     */
    private void applyCanNotEditOwnData() {
        mEtPersonalName.setEnabled(false);
        mEtPersonalName.setTextColor(mThemeManager.getColorDisabled());
        mEtPersonalName.setHintTextColor(mThemeManager.getColorDisabled());
        mEtUsername.setEnabled(false);
        mEtUsername.setTextColor(mThemeManager.getColorDisabled());
        mEtUsername.setHintTextColor(mThemeManager.getColorDisabled());
        mEtEmail.setEnabled(false);
        mEtEmail.setTextColor(mThemeManager.getColorDisabled());
        mEtEmail.setHintTextColor(mThemeManager.getColorDisabled());
        mEtMobile.setEnabled(false);
        mEtMobile.setTextColor(mThemeManager.getColorDisabled());
        mEtMobile.setHintTextColor(mThemeManager.getColorDisabled());
        mEtRecoveryEmail.setEnabled(false);
        mEtRecoveryEmail.setTextColor(mThemeManager.getColorDisabled());
        mEtRecoveryEmail.setHintTextColor(mThemeManager.getColorDisabled());
        mChangePassword.setVisibility(View.GONE);
        mChangePin.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        ((BaseActivity) getActivity()).setActionBarTitle(getString(R.string.ac_my_account));
        // Loader id 0 is shared with updateMyAccountInfo and onUserInfoLoaded. onLoadFinished
        // destroys it, so each initLoader call starts a fresh query instead of redelivering the
        // old cursor.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_change_pass:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case R.id.ll_change_pin:
                startActivity(new Intent(getActivity(), ChangePinActivity.class));
                break;
            // The save text view lives in the menu's action view; its click listener is set in
            // onCreateOptionsMenu.
            case R.id.tv_save:
                boolean validated = checkPhoneNumber();
                if (validated) {
                    updateUser();
                }
                break;
        }

    }

    /*
     * Method to verify phone number.
     * */

    private boolean checkPhoneNumber() {
        // An empty mobile field skips validation and passes.
        if (!TextUtils.isEmpty(mEtMobile.getText().toString())) {

            // The picker's dialling-code digits are prepended without a plus, and the result is
            // parsed with the picker's region code as the default region. A parse failure and an
            // invalid number show the same error.
            String phoneNumber = countryCodePicker.getSelectedCountryCode() + mEtMobile.getText().toString();
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {
                Phonenumber.PhoneNumber phone = phoneUtil.parse(phoneNumber, countryCodePicker.getSelectedCountryNameCode());
                boolean isValid = phoneUtil.isValidNumber(phone);
                if (!isValid) {
                    String errorMessage = "Please enter a valid phone number.";
                    showErrorWithoutAction(errorMessage);
                }
                return isValid;
            } catch (NumberParseException e) {
                String errorMessage = "Please enter a valid phone number.";
                showErrorWithoutAction(errorMessage);
                return false;
            }
        }
        return true;
    }


    private void updateUser() {

        // The username is saved first. When both flags are set, onUserNameUpdated sends the info
        // update after the username result arrives, so the two requests run one after the other.
        ProgressManager.show(getActivity());
        if (isUserNameChanged) {
            String newUserName = mEtUsername.getText().toString().trim();
            // Sends the previous baseline username together with the trimmed new one.
            AOService.updateCompanyUsername(getContext(), PrefsUtils.getSystemUserName(),
                    PrefsUtils.getUserAuthToken(), mUserName, newUserName);
        } else if (isUserInfoChanged) {
            updateUserInfo();
        }
    }

    /*
     *
     * Method to update user.
     * */

    private void updateUserInfo() {
        String personalName = mEtPersonalName.getText().toString().trim();
        String emailAddress = mEtEmail.getText().toString().trim();
        String mobile = mEtMobile.getText().toString().trim();
        String second_email = mEtRecoveryEmail.getText().toString().trim();
        // The country is sent as "+" plus the dialling code, together with the picker's region
        // name code.
        String countryCode = "+" + countryCodePicker.getSelectedCountryCode();
        String alphaCode = countryCodePicker.getSelectedCountryNameCode();

        AOService.updateUserInfo(getContext(), PrefsUtils.getSystemUserName(), PrefsUtils.getUserAuthToken(),
                personalName, emailAddress, mobile, second_email, null, countryCode, alphaCode);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_save, menu);
        mMenu = menu;
        MenuItem addEvent = menu.findItem(R.id.action_save);
        View item = addEvent.getActionView();
        TextView saveMenu = item.findViewById(R.id.tv_save);
        mThemeManager.applyThemeTextColor(saveMenu);
        saveMenu.setOnClickListener(this);
        saveMenu.setText(R.string.ac_update_account);
        // The menu can be created after edits have already been made, so the enabled state is
        // restored from the flags.
        enableSaveButton(isUserInfoChanged || isUserNameChanged);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries the user row keyed by the system user name, with no projection, selection or
        // sort order.
        Uri accountUri = AoContract.UsersContract.buildUserUri(PrefsUtils.getSystemUserName());
        return new CursorLoader(getContext(), accountUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {

        // An empty cursor leaves the baselines and fields untouched.
        if (data.getCount() > 0) {
            initAccountData(data);
        }

        // Destroying the loader after one delivery also stops further change notifications, so the
        // fields only refresh when initLoader is called again.
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // The Editable argument is ignored. Every watched field is re-read, so an edit in any one
        // of them recomputes both flags.
        String userName = mEtUsername.getText().toString().trim();
        if (!userName.equals(mUserName)) {
            isUserNameChanged = true;
        } else
            isUserNameChanged = false;

        // The mobile comparison only matters when the three text fields match. Example: baseline
        // "+44" and "7911", picker "44" and text "7911" give "+447911" on both sides, so nothing
        // has changed.
        if (mEtPersonalName.getText().toString().trim().equals(mPersonalName) &&
                mEtEmail.getText().toString().trim().equals(mEmailAddress) &&
                mEtRecoveryEmail.getText().toString().trim().equals(mRecoveryEmail)) {
            String mobileBeforeUpdate = mCountryCode + mMobileNumber;
            String mobileAfterUpdate = "+" + countryCodePicker.getSelectedCountryCode() + mEtMobile.getText().toString();

            // Switching country alone counts only if a number exists. Example: baseline "+44" and
            // an empty number, picker moved to "1": "+1" differs from "+44", but both numbers are
            // empty, so the flag stays false.
            isUserInfoChanged =
                    !mobileAfterUpdate.equals(mobileBeforeUpdate) &&
                            (!mEtMobile.getText().toString().isEmpty() ||
                            !mMobileNumber.isEmpty());
        } else {
            isUserInfoChanged = true;
        }

        // Sets the host activity's save-dialog flag and the save button together, so both reflect
        // the same dirty state.
        if (isUserInfoChanged ||
                isUserNameChanged) {
            ((BaseActivity) getActivity()).setShowSaveDialog(true);
            enableSaveButton(true);
        } else {
            ((BaseActivity) getActivity()).setShowSaveDialog(false);
            enableSaveButton(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_ALERT_DIALOG:
                // Result code 1 re-runs the phone check and the save. Any other code finishes the
                // host activity and drops the edits.
                if (resultCode == 1) {
                    if (checkPhoneNumber()) {
                        updateUser();
                    }
                } else {
                    getActivity().finish();
                }
                break;
            case REQUEST_CODE_SECURITY_CODE:
                // Posts to the current thread's looper so the handling runs after onActivityResult
                // has returned.
                Handler mainHandler = new Handler(Looper.myLooper());
                mainHandler.post(() -> handleSecurityCodeResult(resultCode));
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    private void handleSecurityCodeResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            showSuccessMessage(R.string.ac_account_updated);
            reloadUserInfo();
            // The progress shown here is dismissed by onUserInfoLoaded once the reload arrives.
            ProgressManager.show(getActivity());
        } else {
            showErrorWithoutAction(getLocalisedString(R.string.security_code_accman_may_not_have_updated));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    /*
     * Method to update views with personal details from user-info.
     * */

    private void initAccountData(Cursor data) {
        // Only the first row is read.
        data.moveToFirst();
        // The username comes from preferences, not from the cursor.
        mUserName = PrefsUtils.getLoginUserName();
        mPersonalName = data.getString(data.getColumnIndex("personal_name"));
        mEmailAddress = data.getString(data.getColumnIndex("email"));
        mSystemEmailAddress = data.getString(data.getColumnIndex("system_email"));
        mRecoveryEmail = data.getString(data.getColumnIndex("second_email"));
        mMobileNumber = data.getString(data.getColumnIndex("edit_number"));
        mCountryCode = data.getString(data.getColumnIndex("country_code"));
        mCountryCodeAlpha = data.getString(data.getColumnIndex("country_code_alpha"));
        // Null columns become "" so the equals checks against field text hold when a field is
        // empty. The country values are not normalised; the TextUtils check below covers them.
        if (mPersonalName == null)
            mPersonalName = "";
        if (mEmailAddress == null)
            mEmailAddress = "";
        if (mSystemEmailAddress == null)
            mSystemEmailAddress = "";
        if (mRecoveryEmail == null)
            mRecoveryEmail = "";
        if (mMobileNumber == null)
            mMobileNumber = "";


        // Each setText on a watched field runs afterTextChanged against the baselines assigned
        // above.
        mEtPersonalName.setText(mPersonalName);
        mEtEmail.setText(mEmailAddress);
        mEtSystemEmail.setText(mSystemEmailAddress);
        mEtRecoveryEmail.setText(mRecoveryEmail);
        mEtMobile.setText(mMobileNumber);
        mEtUsername.setText(mUserName);
        // If either country value is missing, the device locale's country becomes the picker
        // default. Example: locale country "DE" selects that region, and mCountryCode becomes "+"
        // plus its dialling code.
        if (TextUtils.isEmpty(mCountryCode) || TextUtils.isEmpty(mCountryCodeAlpha)) {
            mCountryCodeAlpha = getResources().getConfiguration().locale.getCountry();
            countryCodePicker.setDefaultCountryUsingNameCode(mCountryCodeAlpha);
            countryCodePicker.resetToDefaultCountry();
            mCountryCode = "+" + countryCodePicker.getSelectedCountryCode();
        } else {
            countryCodePicker.setDefaultCountryUsingNameCode(mCountryCodeAlpha);
            countryCodePicker.resetToDefaultCountry();
        }
        countryCodePicker.setContentColor(mThemeManager.getColor());
        countryCodePicker.setDialogTextColor(mThemeManager.getColor());
        countryCodePicker.setDialogSearchEditTextTintColor(mThemeManager.getColor());
        // Reset last, because the setText calls above run afterTextChanged, which may have set it.
        isUserInfoChanged = false;
    }

    /**
     * These view callbacks are empty; feedback on this screen goes through the EventBus handlers,
     * snackbar helpers and ProgressManager instead.
     */
    @Override
    public void showSucceededMessage(String message) {

    }

    @Override
    public void showErrorMessage(String message) {

    }

    @Override
    public void hideLoading(boolean isInternetError) {

    }

    @Override
    public void showLoading(boolean isShowProgressBar) {

    }

    @Override
    public boolean isSupportingInternetStateBar() {
        return true;
    }

    @Override
    public void showNoInternetError() {

    }

    @Override
    public void showUrlNotFoundError() {

    }

    @Override
    public void updateMyAccountInfo() {
        // Reruns the query; this works because onLoadFinished destroyed the previous loader.
        getLoaderManager().initLoader(0, null, this);
    }
    @Subscribe
    public void onUserNameUpdated(UserNameUpdatedEvent event) {
        // Once the server confirms the rename, the field text becomes the new baseline and is
        // stored as the login name.
        mUserName = mEtUsername.getText().toString().trim();
        PrefsUtils.setLoginUserName(mUserName);
        isUserNameChanged = false;
        showSuccessMessage(R.string.n_pref_ao_username_updated);
        // Other sessions are signed out after a username change.
        signOutElsewhere(getContext(), LogoutType.S, LogoutReason.UN);
        // If info edits are pending, they are sent now. Otherwise the user info is refreshed, the
        // dirty state is cleared and the progress is dismissed.
        if (isUserInfoChanged) updateUserInfo();
        else {
            AOService.getUserInfo(getContext(), PrefsUtils.getSystemUserName(),
                    PrefsUtils.getUserAuthToken(), null);
            ((BaseActivity) getActivity()).setShowSaveDialog(false);
            enableSaveButton(false);
            ProgressManager.dismiss();
            // When the host activity's exit-dialog flag is set, the screen closes once the save
            // has finished.
            if (((BaseActivity) getActivity()).isShowExitDialog()) {
                getActivity().finish();
            }
        }
    }

    @Override
    public Context context() {
        return getContext();
    }

    /*
     * eventBus subscriber to get the user-info update result
     * */

    @Subscribe
    public void onUserInfoUpdated(UserInfoUpdatedEvent event) {
        FieldsToVerify fieldsToVerify = event.fieldsToVerify;
        // If the server lists fields that need verification, the progress is dismissed, saving is
        // disabled and the router opens the security-code step. Otherwise the info is reloaded and
        // the flag cleared.
        if (!fieldsToVerify.getFields().isEmpty()) {
            ProgressManager.dismiss();
            enableSaveButton(false);
            mRouter.navigateFromMyAccountToSecurityCode(fieldsToVerify);
        } else {
            reloadUserInfo();
            isUserInfoChanged = false;
            showSuccessMessage(R.string.n_pref_ao_account_info_updated);
        }
    }

    private void enableSaveButton(boolean isEnable) {
        // Reaches the save text view through the first menu item's action view.
        if (mMenu != null)
            mMenu.getItem(0).getActionView()
                    .findViewById(R.id.tv_save)
                    .setEnabled(isEnable);
    }

    private void reloadUserInfo() {
        // Fetches fresh user info; onUserInfoLoaded later stores it, reruns the loader and
        // dismisses the progress.
        AOService.getUserInfo(getContext(), PrefsUtils.getSystemUserName(),
                PrefsUtils.getUserAuthToken(), null);
        isUserInfoChanged = false;
        enableSaveButton(false);
        // Closes the screen when the save was reached through the host activity's exit-dialog
        // path.
        if (((BaseActivity) getActivity()).isShowExitDialog()) {
            getActivity().finish();
        }
    }

    /*
     * eventBus subscriber that stores the loaded user info, reloads the account data
     * and dismisses the progressbar
     * */

    @Subscribe
    public void onUserInfoLoaded(UserInfoLoadedEvent event) {
        // Stores the new info before rerunning the loader. Notification channels exist only from
        // API 26, hence the version check.
        mUserController.setUserInfo(event.getUserInfo());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ApplicationUtils.getNotificationManager(getActivity()).adjustedNotificationChannels(mUserController);
        }
        getLoaderManager().initLoader(0, null, this);
        ProgressManager.dismiss();
    }

    public void showSaveDialog() {
        DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(mLocalisationManager);
        builder
                .setMessage(R.string.misc_save_your_changes)
                .setPositiveButtonMessage(R.string.misc_save)
                .setNegativeButtonMessage(R.string.misc_discard);

        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setArguments(builder.getArguments());
        // Targets this fragment with REQUEST_CODE_ALERT_DIALOG so the chosen button arrives in
        // onActivityResult.
        alertDialogFragment.setTargetFragment(this,REQUEST_CODE_ALERT_DIALOG );
        alertDialogFragment.show(getActivity().getSupportFragmentManager(), AlertDialogFragment.TAG);
    }

    /*
     * Save button in action bar is enabled or disabled according to the changes in edit text.
     * */

    @Override
    public void onCountrySelected() {
        String mobileBeforeUpdate = mCountryCode + mMobileNumber;
        String mobileAfterUpdate = "+" + countryCodePicker.getSelectedCountryCode() + mEtMobile.getText().toString();

        // Unlike afterTextChanged, this recomputes the info flag in a single OR expression, with
        // the same mobile rule: a code change counts only if the current or baseline number is
        // non-empty.
        isUserInfoChanged = !mEtPersonalName.getText().toString().trim().equals(mPersonalName) ||
                !mEtEmail.getText().toString().trim().equals(mEmailAddress) ||
                !mEtRecoveryEmail.getText().toString().trim().equals(mRecoveryEmail) ||
                (!mobileAfterUpdate.equals(mobileBeforeUpdate) &&
                (!mEtMobile.getText().toString().isEmpty() ||
                !TextUtils.isEmpty(mMobileNumber)));

        // The username flag is left as afterTextChanged last set it.
        if (isUserInfoChanged || isUserNameChanged) {
            ((BaseActivity) getActivity()).setShowSaveDialog(true);
            enableSaveButton(true);
        } else {
            ((BaseActivity) getActivity()).setShowSaveDialog(false);
            enableSaveButton(false);
        }
    }

    @Override
    public void onCcpDialogOpen(Dialog dialog) {

    }

    @Override
    public void onCcpDialogCancel(DialogInterface dialogInterface) {

    }

    @Override
    public void onCcpDialogDismiss(DialogInterface dialogInterface) {
        // After the picker dialog closes, focus moves to the mobile field. After 50 ms the
        // keyboard is hidden and focus cleared, unless the fragment has been detached by then.
        mEtMobile.requestFocus();
        mEtMobile.postDelayed(() -> {
            if (getActivity() == null) return;
            ActivityUtils.hideKeyboard(getActivity(), mEtMobile);
            mEtMobile.clearFocus();
        }, 50);
    }



}
