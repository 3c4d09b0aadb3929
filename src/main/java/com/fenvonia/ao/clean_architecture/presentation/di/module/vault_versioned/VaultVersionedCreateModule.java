/*
 * Provides the versioned-vault creation screen: the VaultVersionedInteractor is fetched from
 * CompatDIModule and handed, together with a Router, to the create presenter. Both bindings are
 * fragment-scoped, so the getter runs at most once per component.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.vault_versioned;

import com.fenvonia.ao.clean_architecture.domain.vault.VaultVersionedInteractor;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.create.VaultVersionedCreatePresenter;

import dagger.Module;
import dagger.Provides;

@Module
public class VaultVersionedCreateModule {

    /**
     * VaultModule binds the same type, so the two modules must not be installed in the same
     * component.
     */
    @Provides
    @FragmentScope
    VaultVersionedInteractor provideVaultVersionedInteractor(CompatDIModule compatDIModule) {
        return compatDIModule.getVaultVersionedInteractor();
    }

    @Provides
    @FragmentScope
    VaultVersionedCreatePresenter provideVaultVersionedPresenter(VaultVersionedInteractor interactor, Router router) {
        return new VaultVersionedCreatePresenter(interactor, router);
    }
}
