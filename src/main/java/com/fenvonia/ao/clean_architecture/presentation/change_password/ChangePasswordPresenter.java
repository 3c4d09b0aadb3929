/*
 * Checks a requested password change and, when the input passes, sends it through UserInteractor
 * on the io scheduler, handling the outcome on the main thread. An empty current or new password
 * shows a fill-all-fields error, and a new password that differs from the confirmation shows a
 * mismatch error. Only after both checks does the request run. Loading shows on subscribe and
 * hides on either outcome. Success shows a message and closes the screen, and a failure goes to
 * the base showErrorMessage.
 */
package com.fenvonia.ao.clean_architecture.presentation.change_password;

import android.text.TextUtils;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.user.UserInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChangePasswordPresenter extends BasePresenter<ChangePasswordView> {

    private final ResourceManager mResourceManager;
    private final UserInteractor mUserInteractor;

    public ChangePasswordPresenter(ResourceManager resourceManager, UserInteractor userInteractor) {
        mResourceManager = resourceManager;
        mUserInteractor = userInteractor;
    }

    public void changePasswordClicked(String currentPassword, String newPassword, String confirmPassword) {
        if (TextUtils.isEmpty(currentPassword) || TextUtils.isEmpty(newPassword)) {
            mView.showErrorMessage(mResourceManager.getLocalizedString(R.string.ac_fill_all_fields));
        } else if (!newPassword.equals(confirmPassword)) {
            mView.showErrorMessage(mResourceManager.getLocalizedString(R.string.ac_password_and_confirm_password_do_not_match));
        } else {
            mCompositeDisposable.add(mUserInteractor.changePassword(currentPassword, newPassword)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> mView.showLoading(true))
                    .doOnEvent(error -> mView.hideLoading(true))
                    .subscribe(() -> {
                        mView.showSucceededMessage(mResourceManager.getLocalizedString(R.string.n_password_changed));
                        mView.closeScreen();
                    }, this::showErrorMessage));
        }
    }
}
