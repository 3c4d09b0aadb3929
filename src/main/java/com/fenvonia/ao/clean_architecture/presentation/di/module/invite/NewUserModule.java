/*
 * Wires the new-user screen. An InviteRepository from the graph feeds a NewUserInteractorImpl, and
 * the presenter receives that interactor together with ResourceManager and Router. Both bindings
 * are fragment-scoped, so the presenter and every other consumer in the component share one
 * interactor.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.invite;

import com.fenvonia.ao.clean_architecture.domain.invite.InviteRepository;
import com.fenvonia.ao.clean_architecture.domain.invite.new_user.NewUserInteractor;
import com.fenvonia.ao.clean_architecture.domain.invite.new_user.NewUserInteractorImpl;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.invite.new_user.NewUserPresenter;

import dagger.Module;
import dagger.Provides;

@Module
public class NewUserModule {

    @Provides
    @FragmentScope
    NewUserInteractor provideNewUserInteractor(InviteRepository inviteRepository) {
        return new NewUserInteractorImpl(inviteRepository);
    }

    /**
     * Dagger resolves the NewUserInteractor parameter from the scoped binding above rather than
     * building another instance.
     */
    @Provides
    @FragmentScope
    NewUserPresenter provideNewUserPresenter(NewUserInteractor interactor, ResourceManager resourceManager,
            Router router) {
        return new NewUserPresenter(interactor, resourceManager, router);
    }
}
