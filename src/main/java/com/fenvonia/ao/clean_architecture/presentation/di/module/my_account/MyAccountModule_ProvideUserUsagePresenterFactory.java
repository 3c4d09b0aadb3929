/*
 * Exposes MyAccountModule's presenter binding as a Dagger Factory. get() reads the subject from
 * its provider and passes it through the static method, which calls the module and throws if the
 * module returns null.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.my_account;

import com.fenvonia.ao.clean_architecture.presentation.my_account.MyAccountInfoPresenter;
import com.fenvonia.ao.eventbus.userevents.UserInfoEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

public final class MyAccountModule_ProvideUserUsagePresenterFactory implements Factory<MyAccountInfoPresenter> {
  private final MyAccountModule module;

  private final Provider<PublishSubject<UserInfoEvent>> userInfoEventPublishSubjectProvider;

  public MyAccountModule_ProvideUserUsagePresenterFactory(
      MyAccountModule module,
      Provider<PublishSubject<UserInfoEvent>> userInfoEventPublishSubjectProvider) {
    this.module = module;
    this.userInfoEventPublishSubjectProvider = userInfoEventPublishSubjectProvider;
  }

  @Override
  public MyAccountInfoPresenter get() {
    // Each call asks the provider afresh and constructs a new MyAccountInfoPresenter through the
    // module.
    return provideUserUsagePresenter(module, userInfoEventPublishSubjectProvider.get());
  }

  public static MyAccountModule_ProvideUserUsagePresenterFactory create(
      MyAccountModule module,
      Provider<PublishSubject<UserInfoEvent>> userInfoEventPublishSubjectProvider) {
    return new MyAccountModule_ProvideUserUsagePresenterFactory(module, userInfoEventPublishSubjectProvider);
  }

  public static MyAccountInfoPresenter provideUserUsagePresenter(MyAccountModule instance,
      PublishSubject<UserInfoEvent> userInfoEventPublishSubject) {
    // checkNotNullFromProvides turns a null from the module into an immediate exception instead of
    // an injected null.
    return Preconditions.checkNotNullFromProvides(instance.provideUserUsagePresenter(userInfoEventPublishSubject));
  }
}
