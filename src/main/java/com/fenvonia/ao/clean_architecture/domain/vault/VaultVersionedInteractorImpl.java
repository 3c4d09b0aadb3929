package com.fenvonia.ao.clean_architecture.domain.vault;

import android.util.Pair;

import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.UploadFileRepository;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadFileEvent;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.utils.VaultVersionAction;

import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

public class VaultVersionedInteractorImpl implements VaultVersionedInteractor {

    private final VaultRepository vaultRepository;
    private final UploadFileRepository uploadFileRepository;
    private final LocalFileRepository localFileRepository;
    private final FileInteractor fileInteractor;
    private final PublishSubject<UploadFileEvent> uploadFileEventSubject;
    private final PublishSubject<PreviewFileAction> previewFileActionSubject;

    public VaultVersionedInteractorImpl(VaultRepository vaultRepository,
                                        UploadFileRepository uploadFileRepository,
                                        LocalFileRepository localFileRepository,
                                        FileInteractor fileInteractor,
                                        PublishSubject<UploadFileEvent> uploadFileEventSubject,
                                        PublishSubject<PreviewFileAction> previewFileActionSubject) {
        this.vaultRepository = vaultRepository;
        this.uploadFileRepository = uploadFileRepository;
        this.localFileRepository = localFileRepository;
        this.fileInteractor = fileInteractor;
        this.uploadFileEventSubject = uploadFileEventSubject;
        this.previewFileActionSubject = previewFileActionSubject;
    }

    @Override
    public Single<Pair<VaultVersionAction, String>> isUploadFileSupportVersioned(String fileName, String uploadFilePath) {
        return localFileRepository.getUploadFileNameFromPath(uploadFilePath)
                .map(uploadFileName -> {
                    VaultVersionAction action;
                    if (!getExtension(fileName).equalsIgnoreCase(getExtension(uploadFileName))) {
                        action = VaultVersionAction.DIFFERENT_EXTENSION;
                    } else if (fileName.equals(uploadFileName)) {
                        action = VaultVersionAction.SAME_NAME;
                    } else {
                        action = VaultVersionAction.DIFFERENT_NAME;
                    }
                    return new Pair<>(action, uploadFileName);
                });
    }

    private static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
