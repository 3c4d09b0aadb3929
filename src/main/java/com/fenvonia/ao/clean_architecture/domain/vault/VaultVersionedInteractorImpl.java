/*
 * Uploads a device file as a new version of a vault file, lists a file's versions, and deletes one
 * version or a whole versioned file. An upload goes through the upload repository, then a rename
 * to the vault file's name, and only then an UploadedVaultFileEvent is published. A delete chooses
 * its FileInteractor call by whether the version is current, then tells preview screens through
 * their subject.
 */
package com.fenvonia.ao.clean_architecture.domain.vault;

import android.util.Pair;

import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.domain.file.UploadFileRepository;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadFileEvent;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadVaultFile;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadedVaultFileEvent;
import com.fenvonia.ao.clean_architecture.presentation.preview.PreviewFileActionType;
import com.fenvonia.ao.clean_architecture.presentation.preview.entity.PreviewFileAction;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.create.VaultVersionedCreateArguments;
import com.fenvonia.ao.clean_architecture.presentation.vault_versioned.utils.VaultVersionAction;
import com.fenvonia.ao.utils.IOUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
                    // The extension is checked first and ignores case, while names are compared
                    // exactly. For example, "Report.PDF" against "scan.pdf" gives DIFFERENT_NAME,
                    // and "a.pdf" against "a.docx" gives DIFFERENT_EXTENSION; two names without a
                    // dot both have the extension "", so only the names decide.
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

    @Override
    public Single<String> uploadVersionedFile(VaultVersionedCreateArguments arguments, String relId, String versionText) {
        ArrayList<UploadVaultFile> files = new ArrayList<>();
        // The upload carries the device file's own name, taken from its path, together with the
        // target file's id and folder and the version text.
        files.add(new UploadVaultFile(arguments.getLocalPath(), IOUtils.getFileNameFromPath(arguments.getLocalPath()), relId,
                arguments.getFolderId(), arguments.getFileId(), versionText));
        return uploadFileRepository.uploadVaultFiles(files)
                .firstOrError()
                .flatMap(response -> vaultRepository.renameFile(relId, arguments.getFileId(), arguments.getFileName())
                        .andThen(Single.just(arguments.getFileId())))
                .doOnSuccess(fileId -> uploadFileEventSubject.onNext(new UploadedVaultFileEvent(relId)));
    }

    @Override
    public Single<List<VaultFile>> getFileVersions(String relId, String fileId) {
        return vaultRepository.getFileVersions(relId, fileId);
    }

    @Override
    public Completable deleteVersion(VaultFile version) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(version.getId());
        HashMap<String, String> localPaths = new HashMap<>();
        localPaths.put(version.getId(), version.getLocalPath());
        // A version with no versioning info counts as current, so deleting it takes the whole-file
        // path.
        boolean current = version.getVersioned() == null || version.getVersioned().isCurrentVersion();
        Single<List<String>> delete = current ? fileInteractor.deleteVersionedVaultFiles(ids, localPaths)
                : fileInteractor.deleteVaultFiles(ids, new ArrayList<>(), localPaths);
        // DELETE_VERSION_HISTORY is sent for the current version and DELETE_FROM_SERVER for an
        // older one; ignoreElement drops the list of deleted ids.
        return delete.doOnSuccess(deleted -> previewFileActionSubject.onNext(new PreviewFileAction(version.getId(), null,
                current ? PreviewFileActionType.DELETE_VERSION_HISTORY : PreviewFileActionType.DELETE_FROM_SERVER)))
                .ignoreElement();
    }

    private static String getExtension(String fileName) {
        // lastIndexOf makes the last dot count: "archive.tar.gz" gives "gz", "name." gives "" and
        // ".profile" gives "profile".
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
