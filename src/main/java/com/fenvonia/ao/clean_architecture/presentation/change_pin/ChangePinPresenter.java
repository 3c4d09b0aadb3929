/*
 * Validates a PIN change and sends it through UserInteractor on the io scheduler, handling the
 * result on the main thread. Both the current and the new PIN must be exactly four digits, and
 * this is checked before the confirmation match. Loading shows while the request runs, and success
 * shows a message and closes the screen.
 */
package com.fenvonia.ao.clean_architecture.presentation.change_pin;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.domain.user.UserInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ChangePinPresenter extends BasePresenter<ChangePinView> {

    private final ResourceManager mResourceManager;
    private final UserInteractor mUserInteractor;

    public ChangePinPresenter(ResourceManager resourceManager, UserInteractor userInteractor) {
        mResourceManager = resourceManager;
        mUserInteractor = userInteractor;
    }

    public void changePinClicked(String currentPin, String newPin, String confirmPin) {
        // matches needs the whole string to fit, so "1234" passes while "123" and "12345" fail;
        // both PINs must be non-null since matches is called on them, while confirmPin is only
        // compared.
        if (!currentPin.matches("\\d{4}") || !newPin.matches("\\d{4}")) {
            mView.showErrorMessage(mResourceManager.getLocalizedString(R.string.ac_pin_must_have_4_digits));
        } else if (!newPin.equals(confirmPin)) {
            mView.showErrorMessage(mResourceManager.getLocalizedString(R.string.pin_not_match_message));
        } else {
            mCompositeDisposable.add(mUserInteractor.changePinCode(currentPin, newPin)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> mView.showLoading(true))
                    .doOnEvent(error -> mView.hideLoading(true))
                    .subscribe(() -> {
                        mView.showSucceededMessage(mResourceManager.getLocalizedString(R.string.n_pin_changed));
                        mView.closeScreen();
                    }, this::showErrorMessage));
        }
    }
}
