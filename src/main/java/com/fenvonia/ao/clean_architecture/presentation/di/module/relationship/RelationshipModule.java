/*
 * Provides the relationship settings screen: a RelationshipSettingsInteractorImpl over the
 * RelationshipRepository, and a presenter that needs only that interactor. Both are cached once
 * per fragment-scoped component.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.relationship;

import com.fenvonia.ao.clean_architecture.domain.relationship.RelationshipRepository;
import com.fenvonia.ao.clean_architecture.domain.relationship.settings.RelationshipSettingsInteractor;
import com.fenvonia.ao.clean_architecture.domain.relationship.settings.RelationshipSettingsInteractorImpl;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.relationship.settings.RelationshipSettingsPresenter;

import dagger.Module;
import dagger.Provides;

@Module
public class RelationshipModule {

    /**
     * RelationshipRepository is also requested by the quick-email and vault interactor providers,
     * so this is one of several consumers of that binding.
     */
    @Provides
    @FragmentScope
    RelationshipSettingsInteractor provideRelationshipSettingsInteractor(
            RelationshipRepository relationshipRepository) {
        return new RelationshipSettingsInteractorImpl(relationshipRepository);
    }

    @Provides
    @FragmentScope
    RelationshipSettingsPresenter provideRelationshipSettingsPresenter(RelationshipSettingsInteractor interactor) {
        return new RelationshipSettingsPresenter(interactor);
    }
}
