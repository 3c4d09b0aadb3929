package com.fenvonia.ao.clean_architecture.domain.vault;

import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.UploadFileRepository;
import com.fenvonia.ao.clean_architecture.domain.relationship.RelationshipRepository;
import com.fenvonia.ao.clean_architecture.domain.relationship.entities.RelationshipInfo;

import io.reactivex.Single;

public class VaultInteractorImpl implements VaultInteractor {

    private final VaultRepository vaultRepository;
    private final LocalFileRepository localFileRepository;
    private final UploadFileRepository uploadFileRepository;
    private final RelationshipRepository relationshipRepository;
    private final FileInteractor fileInteractor;
    private final VaultVersionedInteractor vaultVersionedInteractor;

    public VaultInteractorImpl(VaultRepository vaultRepository,
                               LocalFileRepository localFileRepository,
                               UploadFileRepository uploadFileRepository,
                               RelationshipRepository relationshipRepository,
                               FileInteractor fileInteractor,
                               VaultVersionedInteractor vaultVersionedInteractor) {
        this.vaultRepository = vaultRepository;
        this.localFileRepository = localFileRepository;
        this.uploadFileRepository = uploadFileRepository;
        this.relationshipRepository = relationshipRepository;
        this.fileInteractor = fileInteractor;
        this.vaultVersionedInteractor = vaultVersionedInteractor;
    }

    @Override
    public Single<RelationshipInfo> getRelationshipInfo(String relId) {
        return relationshipRepository.getInfo(relId);
    }
}
