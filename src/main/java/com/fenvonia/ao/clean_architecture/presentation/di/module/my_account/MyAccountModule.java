/*
 * Supplies the account-info presenter at fragment scope, built from a PublishSubject of
 * UserInfoEvent that must be bound elsewhere in the graph. The paired factory class is named after
 * this method, not after the presenter type.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.my_account;

import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.my_account.MyAccountInfoPresenter;
import com.fenvonia.ao.eventbus.userevents.UserInfoEvent;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

@Module
public class MyAccountModule {

    @Provides
    @FragmentScope
    MyAccountInfoPresenter provideUserUsagePresenter(PublishSubject<UserInfoEvent> userInfoEventPublishSubject) {
        return new MyAccountInfoPresenter(userInfoEventPublishSubject);
    }


}
