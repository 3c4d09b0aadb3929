/*
 * Validates a new contact's name, email and mobile number, reporting every invalid field before
 * stopping. A valid entry is returned to the caller in pick mode; otherwise it is sent to the
 * interactor on the io scheduler. viewCreated must run before inviteClicked to set the mode. Blank
 * email or mobile values become null in what is passed on.
 */
package com.fenvonia.ao.clean_architecture.presentation.invite.new_user;

import android.util.Patterns;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.invite.new_user.NewUserInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.io.models.InvitedUserInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A new contact by name and email and/or mobile number: handed back to the caller in pick mode,
 * otherwise invited to a new relationship.
 */
public class NewUserPresenter extends BasePresenter<NewUserView> {

    private final NewUserInteractor mInteractor;
    private final ResourceManager mResourceManager;
    private final Router mRouter;
    /**
     * False until viewCreated sets it.
     */
    private boolean mPickMode;

    public NewUserPresenter(NewUserInteractor interactor, ResourceManager resourceManager, Router router) {
        mInteractor = interactor;
        mResourceManager = resourceManager;
        mRouter = router;
    }

    public void viewCreated(boolean pickMode) {
        mPickMode = pickMode;
    }

    public void inviteClicked(String name, String email, String countryCode, String mobile) {
        name = name.trim();
        email = email.trim();
        // Only spaces and hyphens are removed, so "555-12 34" becomes "5551234", while a "+" or
        // brackets remain and fail the digit check below.
        String digits = mobile.replaceAll("[ -]", "");
        boolean valid = true;
        // The length is counted after trimming, so it must be 2 to 30 characters; "  A " counts as
        // 1 and fails.
        if (name.length() < 2 || name.length() > 30) {
            mView.showNameError(mResourceManager.getLocalizedString(R.string.inv_invalid_name));
            valid = false;
        }
        // At least one of email or mobile is required; when both are blank the error is put on the
        // email field.
        if (email.isEmpty() && digits.isEmpty()) {
            mView.showEmailError(mResourceManager.getLocalizedString(R.string.new_user_email_or_mobile));
            valid = false;
        } else if (!email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mView.showEmailError(mResourceManager.getLocalizedString(R.string.inv_invalid_email));
            valid = false;
        }
        // After cleaning, 5 to 18 digits; "12-34" leaves "1234", only 4 digits, and is rejected.
        if (!digits.isEmpty() && !digits.matches("[0-9]{5,18}")) {
            mView.showMobileError(mResourceManager.getLocalizedString(R.string.inv_invalid_mobile));
            valid = false;
        }
        // All checks run before this return, so every invalid field shows its error at once.
        if (!valid) {
            return;
        }
        String emailAddress = email.isEmpty() ? null : email;
        // The country code is joined straight onto the digits with no separator; when there is no
        // mobile number, the code is dropped.
        String mobileNumber = digits.isEmpty() ? null : countryCode + digits;
        // Pick mode returns the details without any network call.
        if (mPickMode) {
            mView.returnInvitedUser(new InvitedUserInfo(name, emailAddress, mobileNumber));
            return;
        }
        mCompositeDisposable.add(mInteractor.inviteNewUser(name, emailAddress, mobileNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mView.showLoading(true))
                .doOnEvent(error -> mView.hideLoading(true))
                .subscribe(() -> {
                    // The view refreshes its relationship data before the router goes back.
                    mView.refreshRelationships();
                    mRouter.navigateBack();
                }, this::showErrorMessage));
    }
}
