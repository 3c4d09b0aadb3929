package com.fenvonia.ao.firebase;

import com.fenvonia.ao.clean_architecture.domain.firebase.AOFirebaseInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AOFirebasePresenter extends BasePresenter<AOFirebaseView> {

    private final AOFirebaseInteractor mInteractor;

    public AOFirebasePresenter(AOFirebaseInteractor interactor) {
        mInteractor = interactor;
    }

    /**
     * Reloads the relationship a push is about, then shows the push; a failed reload still shows it. Both run on the
     * thread the push came on, so the push is shown before the next one is taken.
     */
    public void updateRelationship(String relId) {
        mCompositeDisposable.add(mInteractor.updateRelationship(relId)
                .onErrorComplete()
                .subscribe(() -> {
                    if (mView != null) {
                        mView.showNotification();
                    }
                }));
    }

    public void updatePushMsgDeviceToken(String token) {
        mCompositeDisposable.add(mInteractor.updatePushMsgDeviceToken(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                }, this::showErrorMessage));
    }
}
