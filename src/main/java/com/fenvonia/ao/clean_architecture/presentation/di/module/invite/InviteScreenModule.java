/*
 * Supplies the invite-contacts presenter for a fragment-scoped component. It is built from an
 * InviteInteractor and a ResourceManager, and neither is bound in this module; InviteModule binds
 * an InviteInteractor.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.invite;

import com.fenvonia.ao.clean_architecture.domain.invite.InviteInteractor;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.invite.InviteContactsPresenter;

import dagger.Module;
import dagger.Provides;

@Module
public class InviteScreenModule {

    /**
     * Repeated injections within one fragment component reuse this presenter, while a newly
     * created component builds a fresh one.
     */
    @Provides
    @FragmentScope
    InviteContactsPresenter provideInviteContactsPresenter(InviteInteractor interactor,
            ResourceManager resourceManager) {
        return new InviteContactsPresenter(interactor, resourceManager);
    }
}
