/*
 * Dagger module that builds the email signature interactor over UserRepository and a presenter
 * combining it with a PublishSubject of user info events. Both are held once per FragmentScope
 * component.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.email_signature;

import com.fenvonia.ao.clean_architecture.domain.email_signature.EmailSignatureInteractor;
import com.fenvonia.ao.clean_architecture.domain.email_signature.EmailSignatureInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.email_signature.EmailSignaturePresenter;
import com.fenvonia.ao.eventbus.userevents.UserInfoEvent;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

@Module
public class EmailSignatureModule {

    /**
     * Returned as the interface, so the presenter method below depends only on
     * EmailSignatureInteractor.
     */
    @Provides
    @FragmentScope
    EmailSignatureInteractor provideEmailSignatureInteractor(UserRepository userRepository) {
        return new EmailSignatureInteractorImpl(userRepository);
    }

    /**
     * The subject is taken from the graph rather than created here, so events pushed to it
     * elsewhere reach this presenter whenever both sides resolve the same subject instance.
     */
    @Provides
    @FragmentScope
    EmailSignaturePresenter provideEmailSignaturePresenter(EmailSignatureInteractor interactor,
            PublishSubject<UserInfoEvent> userInfoEventSubject) {
        return new EmailSignaturePresenter(interactor, userInfoEventSubject);
    }
}
