/*
 * Provides the terms screen: a TermsInteractorImpl over the TermsRepository, and a presenter that
 * also receives the UserLoginEvent passed to this module's constructor. Because the module takes a
 * constructor argument, Dagger cannot create it, and it must be handed to the component
 * explicitly.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.terms;

import com.fenvonia.ao.clean_architecture.domain.terms.TermsInteractor;
import com.fenvonia.ao.clean_architecture.domain.terms.TermsInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.terms.TermsRepository;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.terms.TermsPresenter;
import com.fenvonia.ao.eventbus.userevents.UserLoginEvent;

import dagger.Module;
import dagger.Provides;

@Module
public class TermsModule {

    /**
     * The event is held as given and forwarded unchanged to the presenter; the module itself never
     * reads it.
     */
    private final UserLoginEvent loginEvent;

    public TermsModule(UserLoginEvent loginEvent) {
        this.loginEvent = loginEvent;
    }

    @Provides
    @FragmentScope
    TermsInteractor provideStorageUsageInteractor(TermsRepository termsRepository) {
        return new TermsInteractorImpl(termsRepository);
    }

    @Provides
    @FragmentScope
    TermsPresenter provideTermsPresenter(TermsInteractor interactor) {
        return new TermsPresenter(interactor, loginEvent);
    }
}
