/*
 * Dagger module for the versioned vault list screen. It exposes the versioned vault interactor
 * that CompatDIModule already holds and builds the list presenter from it. Both bindings are
 * FragmentScope, so a component carrying that scope hands every requester the same interactor and
 * presenter instance.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.vault_versioned;

import com.fenvonia.ao.clean_architecture.domain.vault.VaultVersionedInteractor;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.list.VaultVersionedListPresenter;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

@Module
public class VaultVersionedListModule {

    /**
     * The interactor is not constructed here: it is read from CompatDIModule, which must itself be
     * available in the graph for this binding to resolve.
     */
    @Provides
    @FragmentScope
    VaultVersionedInteractor provideVaultVersionedInteractor(CompatDIModule compatDIModule) {
        return compatDIModule.getVaultVersionedInteractor();
    }

    /**
     * Router, ResourceManager and the UpdateFilePreviewEvent subject come from other bindings in
     * the graph; only the interactor comes from this module.
     */
    @Provides
    @FragmentScope
    VaultVersionedListPresenter provideVaultVersionedListPresenter(VaultVersionedInteractor interactor, Router router,
            ResourceManager resourceManager, PublishSubject<UpdateFilePreviewEvent> updateFilePreviewEventSubject) {
        return new VaultVersionedListPresenter(interactor, router, resourceManager, updateFilePreviewEventSubject);
    }
}
