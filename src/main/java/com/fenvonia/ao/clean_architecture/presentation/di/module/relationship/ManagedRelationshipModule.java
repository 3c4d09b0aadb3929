/*
 * Provides the relationship-editing screen: a ManagedRelationshipInteractorImpl built from a
 * ManagedRelationshipRepository and the AuthHolder, and an EditRelationshipPresenter that gets
 * that interactor with a ResourceManager. AuthHolder comes from the data layer's net package and
 * is passed straight to the interactor.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.relationship;

import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.domain.relationship.ManagedRelationshipRepository;
import com.fenvonia.ao.clean_architecture.domain.relationship.managed_relationship.ManagedRelationshipInteractor;
import com.fenvonia.ao.clean_architecture.domain.relationship.managed_relationship.ManagedRelationshipInteractorImpl;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.relationship.edit_relationship.EditRelationshipPresenter;

import dagger.Module;
import dagger.Provides;

@Module
public class ManagedRelationshipModule {

    /**
     * The binding is matched by its return type, ManagedRelationshipInteractor, so the method name
     * does not affect injection.
     */
    @Provides
    @FragmentScope
    ManagedRelationshipInteractor provideVaultInteractor(ManagedRelationshipRepository managedRelationshipRepository,
            AuthHolder authHolder) {
        return new ManagedRelationshipInteractorImpl(managedRelationshipRepository, authHolder);
    }

    /**
     * The presenter receives no AuthHolder; it can reach it only through the interactor it is
     * given.
     */
    @Provides
    @FragmentScope
    EditRelationshipPresenter provideRelationshipManagementPresenter(ManagedRelationshipInteractor interactor,
            ResourceManager resourceManager) {
        return new EditRelationshipPresenter(interactor, resourceManager);
    }
}
