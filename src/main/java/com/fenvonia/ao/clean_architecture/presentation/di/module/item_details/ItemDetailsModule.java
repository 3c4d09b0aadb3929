/*
 * Wires the item-details screen for Dagger at fragment scope. The presenter receives the
 * interactor, two PublishSubjects, a Router and a ResourceManager. The interactor is assembled
 * from a repository, a FileInteractor and the two interactors supplied by the later methods. The
 * vault interactor is not constructed here but fetched from a CompatDIModule, while the
 * move-to-vault interactor is built directly over its repository. Dagger resolves this chain by
 * type, so changing a constructor's parameters means changing the matching provider's parameters
 * too.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.item_details;

import com.fenvonia.ao.clean_architecture.data.move_to_vault.MoveToVaultRepository;
import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.item_details.ItemDetailsInteractor;
import com.fenvonia.ao.clean_architecture.domain.item_details.ItemDetailsInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.item_details.ItemDetailsRepository;
import com.fenvonia.ao.clean_architecture.domain.move_to_vault.MoveToVaultInteractor;
import com.fenvonia.ao.clean_architecture.domain.move_to_vault.MoveToVaultInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.vault.VaultVersionedInteractor;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.item_details.ItemDetailsPresenter;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

@Module
public class ItemDetailsModule {

    /**
     * Every argument is taken from the graph by type. The two PublishSubjects differ only in their
     * generic parameter, so each must be bound elsewhere under exactly that type.
     */
    @Provides
    @FragmentScope
    ItemDetailsPresenter provideItemDetailsPresenter(ItemDetailsInteractor interactor,
                                                     PublishSubject<PreviewFileAction> fileActionSubject,
                                                     Router router,
                                                     ResourceManager resourceManager,
                                                     PublishSubject<UpdateFilePreviewEvent> updateFilePreviewEventSubject) {
        return new ItemDetailsPresenter(interactor, fileActionSubject, router, resourceManager, updateFilePreviewEventSubject);
    }


    /**
     * Consumes the VaultVersionedInteractor and MoveToVaultInteractor bound by the two methods
     * below.
     */
    @Provides
    @FragmentScope
    ItemDetailsInteractor provideItemDetailsInteractor(ItemDetailsRepository itemDetailsRepository,
                                                       FileInteractor fileInteractor,
                                                       VaultVersionedInteractor vaultInteractor,
                                                       MoveToVaultInteractor moveToVaultInteractor) {
        return new ItemDetailsInteractorImpl(itemDetailsRepository, fileInteractor, vaultInteractor, moveToVaultInteractor);
    }


    /**
     * Delegates to CompatDIModule instead of constructing anything, so the instance that object
     * hands out is what this scope receives. CompatDIModule itself must be available in the graph.
     */
    @Provides
    @FragmentScope
    VaultVersionedInteractor provideVaultVersionedInteractor(CompatDIModule compatDIModule) {
        return compatDIModule.getVaultVersionedInteractor();
    }

    @Provides
    @FragmentScope
    MoveToVaultInteractor provideMoveToVaultInteractor(MoveToVaultRepository moveToVaultRepository) {
        return new MoveToVaultInteractorImpl(moveToVaultRepository);
    }

}
