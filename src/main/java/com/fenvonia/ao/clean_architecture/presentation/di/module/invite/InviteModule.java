/*
 * Binds the invite interactor for an activity-scoped component by wrapping whatever
 * InviteRepository the graph supplies in an InviteInteractorImpl.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.invite;

import com.fenvonia.ao.clean_architecture.domain.invite.InviteInteractor;
import com.fenvonia.ao.clean_architecture.domain.invite.InviteInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.invite.InviteRepository;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class InviteModule {

    /**
     * ActivityScope caches one interactor per component instance, so every injection within that
     * component receives the same object.
     */
    @Provides
    @ActivityScope
    InviteInteractor provideInviteInteractor(InviteRepository inviteRepository) {
        return new InviteInteractorImpl(inviteRepository);
    }
}
