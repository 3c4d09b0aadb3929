/*
 * Provides the move-to-vault screen: a MoveToVaultInteractorImpl around a MoveToVaultRepository,
 * and a presenter that receives that interactor with a ResourceManager. MoveToVaultRepository is
 * imported from the data package rather than the domain package, so the interactor depends on a
 * data-layer type.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.move_to_vault;

import com.fenvonia.ao.clean_architecture.data.move_to_vault.MoveToVaultRepository;
import com.fenvonia.ao.clean_architecture.domain.move_to_vault.MoveToVaultInteractor;
import com.fenvonia.ao.clean_architecture.domain.move_to_vault.MoveToVaultInteractorImpl;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.move_to_vault.MoveToVaultPresenter;

import dagger.Module;
import dagger.Provides;

@Module
public class MoveToVaultModule {

    /**
     * Scoped per fragment component, so the presenter below and every other consumer in that
     * component get the same interactor.
     */
    @Provides
    @FragmentScope
    MoveToVaultInteractor provideMoveToVaultInteractor(MoveToVaultRepository moveToVaultRepository) {
        return new MoveToVaultInteractorImpl(moveToVaultRepository);
    }

    @Provides
    @FragmentScope
    MoveToVaultPresenter provideMoveToVaultPresenter(ResourceManager resourceManager,
            MoveToVaultInteractor interactor) {
        return new MoveToVaultPresenter(resourceManager, interactor);
    }
}
