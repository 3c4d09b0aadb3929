/*
 * Dagger module that joins AOFirebaseRepository from the data layer with RelationshipRepository
 * into an interactor, then wraps that interactor in AOFirebasePresenter. Both are built once per
 * FragmentScope component.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.firebase;

import com.fenvonia.ao.clean_architecture.data.firebase.AOFirebaseRepository;
import com.fenvonia.ao.clean_architecture.domain.firebase.AOFirebaseInteractor;
import com.fenvonia.ao.clean_architecture.domain.firebase.AOFirebaseInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.relationship.RelationshipRepository;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.firebase.AOFirebasePresenter;

import dagger.Module;
import dagger.Provides;

@Module
public class AOFirebaseModule {

    /**
     * Both repositories have to be bound in the parent graph, since this module provides neither.
     */
    @Provides
    @FragmentScope
    AOFirebaseInteractor provideAOFirebaseInteractor(AOFirebaseRepository aoFirebaseRepository,
            RelationshipRepository relationshipRepository) {
        return new AOFirebaseInteractorImpl(aoFirebaseRepository, relationshipRepository);
    }

    /**
     * AOFirebasePresenter sits outside the clean_architecture packages, yet it is provided here
     * and receives the scoped interactor from the method above.
     */
    @Provides
    @FragmentScope
    AOFirebasePresenter provideAOFirebasePresenter(AOFirebaseInteractor interactor) {
        return new AOFirebasePresenter(interactor);
    }
}
