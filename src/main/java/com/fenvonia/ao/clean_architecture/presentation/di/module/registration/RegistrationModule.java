/*
 * Wires the registration screen. A RegistrationInteractorImpl combines the UserRepository with a
 * RegistrationRepository, and the presenter receives that interactor along with ResourceManager,
 * Router and the UserInfoEvent subject. Both bindings are fragment-scoped.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.registration;

import com.fenvonia.ao.clean_architecture.data.registration.RegistrationRepository;
import com.fenvonia.ao.clean_architecture.domain.registration.RegistrationInteractor;
import com.fenvonia.ao.clean_architecture.domain.registration.RegistrationInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.registration.RegistrationPresenter;
import com.fenvonia.ao.eventbus.userevents.UserInfoEvent;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

@Module
public class RegistrationModule {

    /**
     * RegistrationRepository is imported from the data package, unlike UserRepository, so the
     * interactor depends directly on a data-layer type.
     */
    @Provides
    @FragmentScope
    RegistrationInteractor provideRegistrationInteractor(UserRepository userRepository,
            RegistrationRepository registrationRepository) {
        return new RegistrationInteractorImpl(userRepository, registrationRepository);
    }

    /**
     * Only the presenter is given the UserInfoEvent subject; the interactor receives no reference
     * to it.
     */
    @Provides
    @FragmentScope
    RegistrationPresenter provideRegistrationPresenter(ResourceManager resourceManager, Router router,
            RegistrationInteractor interactor, PublishSubject<UserInfoEvent> userInfoEventSubject) {
        return new RegistrationPresenter(resourceManager, router, interactor, userInfoEventSubject);
    }
}
