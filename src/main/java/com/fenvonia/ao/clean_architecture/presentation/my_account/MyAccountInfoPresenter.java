/*
 * While a view is attached, listens to the shared user-info subject and asks the view on the main
 * thread to redraw its account data for each event.
 */
package com.fenvonia.ao.clean_architecture.presentation.my_account;

import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.eventbus.userevents.UserInfoEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Re-reads the account screen whenever the user's info changes elsewhere (another screen or device).
 */
public class MyAccountInfoPresenter extends BasePresenter<MyAccountView> {

    private final PublishSubject<UserInfoEvent> mUserInfoEventSubject;

    public MyAccountInfoPresenter(PublishSubject<UserInfoEvent> userInfoEventSubject) {
        mUserInfoEventSubject = userInfoEventSubject;
    }

    @Override
    protected void onViewAttached() {
        // The event's content is not read; each event, whatever it carries, causes one
        // updateMyAccountInfo call.
        mCompositeDisposable.add(mUserInfoEventSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> mView.updateMyAccountInfo()));
    }
}
