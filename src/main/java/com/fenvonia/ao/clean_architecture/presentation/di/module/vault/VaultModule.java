/*
 * Assembles the vault screen for a fragment-scoped component. The VaultVersionedInteractor is
 * taken from CompatDIModule and fed, together with the vault, local file, upload and relationship
 * repositories and the FileInteractor, into a VaultInteractorImpl. The presenter receives that
 * interactor, Router, ResourceManager, four event subjects and the three values captured by the
 * constructor. Each distinct set of those values therefore needs its own module instance, supplied
 * to the component explicitly.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.vault;

import com.fenvonia.ao.clean_architecture.domain.auth.entities.PinCodeAction;
import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.UploadFileRepository;
import com.fenvonia.ao.clean_architecture.domain.relationship.RelationshipRepository;
import com.fenvonia.ao.clean_architecture.domain.vault.VaultInteractor;
import com.fenvonia.ao.clean_architecture.domain.vault.VaultInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.vault.VaultRepository;
import com.fenvonia.ao.clean_architecture.domain.vault.VaultVersionedInteractor;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadFileEvent;
import com.fenvonia.ao.clean_architecture.presentation.vault.VaultPresenter;
import com.fenvonia.ao.eventbus.CancelUploadEvent;
import com.fenvonia.ao.eventbus.UpdateFilePreviewEvent;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

@Module
public class VaultModule {

    /**
     * These three values are fixed when the module is built and are passed only to the presenter;
     * the interactor providers never receive them.
     */
    private final String relationshipId;
    private final boolean isMyArea;
    private final boolean isSelectMode;

    public VaultModule(String relationshipId, boolean isMyArea, boolean isSelectMode) {
        this.relationshipId = relationshipId;
        this.isMyArea = isMyArea;
        this.isSelectMode = isSelectMode;
    }

    /**
     * Scoping caches the result, so getVaultVersionedInteractor runs at most once per component.
     * VaultVersionedCreateModule binds the same type, so the two modules cannot be installed in
     * one component without a duplicate-binding error.
     */
    @Provides
    @FragmentScope
    VaultVersionedInteractor provideVaultVersionedInteractor(CompatDIModule compatDIModule) {
        return compatDIModule.getVaultVersionedInteractor();
    }

    /**
     * The six dependencies are forwarded in declaration order, and VaultVersionedInteractor
     * resolves to the cached binding above rather than a fresh instance.
     */
    @Provides
    @FragmentScope
    VaultInteractor provideVaultInteractor(VaultRepository vaultRepository, LocalFileRepository localFileRepository,
            UploadFileRepository uploadFileRepository, RelationshipRepository relationshipRepository,
            FileInteractor fileInteractor, VaultVersionedInteractor vaultVersionedInteractor) {
        return new VaultInteractorImpl(vaultRepository, localFileRepository, uploadFileRepository, relationshipRepository, fileInteractor, vaultVersionedInteractor);
    }

    /**
     * Among the modules here, only this presenter takes the pin-code and cancel-upload subjects.
     * It also takes the upload and file-preview subject types, which the memo creation and
     * quick-email presenters request as well.
     */
    @Provides
    @FragmentScope
    VaultPresenter provideVaultPresenter(VaultInteractor interactor, Router router, ResourceManager resourceManager,
            PublishSubject<PinCodeAction> pinCodeActionSubject,
            PublishSubject<CancelUploadEvent> cancelUploadEventSubject,
            PublishSubject<UploadFileEvent> uploadFileEventSubject,
            PublishSubject<UpdateFilePreviewEvent> updateFilePreviewEventSubject) {
        return new VaultPresenter(interactor, router, resourceManager, pinCodeActionSubject, cancelUploadEventSubject,
                uploadFileEventSubject, updateFilePreviewEventSubject, relationshipId, isMyArea, isSelectMode);
    }
}
