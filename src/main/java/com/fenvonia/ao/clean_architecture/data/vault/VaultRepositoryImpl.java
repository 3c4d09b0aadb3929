/*
 * Serves the vault use cases over the vault HTTP API. Each call sends the token and username from
 * the base class's auth holder, maps the response through the entity mapper, and passes any
 * failure to the inherited Single or Completable error handler. The token and username are read
 * when a method is called, not when its stream is subscribed. Folder listing walks the tree with
 * recursive requests, one per folder.
 */
package com.fenvonia.ao.clean_architecture.data.vault;

import android.content.Context;
import android.text.TextUtils;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.VaultApi;
import com.fenvonia.ao.clean_architecture.data.vault.entities.ApiVaultFile;
import com.fenvonia.ao.clean_architecture.data.vault.entities.ApiVaultFileList;
import com.fenvonia.ao.clean_architecture.data.vault.entities.VaultEntityMapper;
import com.fenvonia.ao.clean_architecture.data.vault.entities.VaultFileToBeDownloadedItem;
import com.fenvonia.ao.clean_architecture.domain.vault.VaultRepository;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class VaultRepositoryImpl extends BaseHttpRepository implements VaultRepository {

    private final VaultApi api;
    private final VaultEntityMapper mapper;

    public VaultRepositoryImpl(Context context,
                               VaultApi api,
                               AuthHolder authHolder,
                               VaultEntityMapper mapper,
                               ExceptionMapper exceptionMapper,
                               ApplicationLogoutExecutor applicationLogoutExecutor,
                               UserRemovedExecutor userRemovedExecutor) {
        // Passes the auth holder and the error collaborators up; mAuthHolder and the two error
        // handlers used below come from the base class.
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public Single<List<String>> deleteFiles(ArrayList<String> fileIds, ArrayList<String> eventIds) {
        // Ids are sent comma-joined, so ["a","b"] becomes "a,b" and an empty list becomes an empty
        // string. A null DeletedFileIds maps to an empty list, so subscribers never get null; the
        // cast gives both branches of the ternary the declared List type.
        return api.deleteVaultFiles(mAuthHolder.getToken(), mAuthHolder.getUsername(),
                TextUtils.join(",", fileIds), TextUtils.join(",", eventIds))
                .map(deleted -> (List<String>) (deleted.deletedFileIds != null ? deleted.deletedFileIds : new ArrayList<String>()))
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Single<String> deleteVersionedFile(String fileId) {
        // The response body is ignored and the requested id is emitted on success.
        return api.deleteVersionedFile(mAuthHolder.getToken(), mAuthHolder.getUsername(), fileId)
                .map(deleted -> fileId)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Completable storeVaultFileAccessInfo(String accessType, String fileId, String fileName, String relId) {
        // The API takes relId before accessType, while this method takes it last; keep this order
        // if either signature changes.
        return api.storeVaultFileAccessInfo(mAuthHolder.getToken(), mAuthHolder.getUsername(), relId, accessType, fileId, fileName)
                .ignoreElement()
                .onErrorResumeNext(this::handleCompletableRequestHttpError);
    }

    @Override
    public Single<VaultFileToBeDownloadedItem> canVaultFileBeDownloaded(String fileId) {
        // The mapper wraps the download method and URL into a VaultFileToBeDownloadedItem.
        return api.canVaultFileBeDownloaded(mAuthHolder.getToken(), mAuthHolder.getUsername(), fileId)
                .map(mapper::transform)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    /**
     * Every folder of the relationship's vault, nested ones included.
     */
    @Override
    public Single<List<VaultFile>> getVaultFolders(String relId) {
        // Starts at the root with a null folder id and emits every folder in depth-first order,
        // each parent before its descendants. For example, if the root holds A (containing A1) and
        // B, the result is [A, A1, B]. A failed request anywhere fails the whole list.
        return getFolders(relId, null)
                .flattenAsObservable(folders -> folders)
                .map(mapper::transform)
                .toList()
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Single<List<VaultFile>> getVaultFiles(String relId, String folderId) {
        // Both files and folders of one folder are mapped; a null FileList yields an empty list.
        return api.getVaultFileList(mAuthHolder.getToken(), mAuthHolder.getUsername(), relId, folderId)
                .map(this::transform)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Single<VaultFile> createFolder(String relId, String parentFolderId, String folderName) {
        // Emits the new folder as returned by the server, mapped like any listed entry.
        return api.createVaultFileFolder(mAuthHolder.getToken(), mAuthHolder.getUsername(), relId, parentFolderId, folderName)
                .map(mapper::transform)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    @Override
    public Completable renameFile(String relId, String fileId, String newName) {
        // ignoreElement drops the response body, so completion alone signals success; the same
        // applies to deleteFolder.
        return api.renameVaultFile(mAuthHolder.getToken(), mAuthHolder.getUsername(), relId, fileId, newName)
                .ignoreElement()
                .onErrorResumeNext(this::handleCompletableRequestHttpError);
    }

    @Override
    public Completable deleteFolder(String relId, String folderId) {
        return api.deleteVaultFolder(mAuthHolder.getToken(), mAuthHolder.getUsername(), relId, folderId)
                .ignoreElement()
                .onErrorResumeNext(this::handleCompletableRequestHttpError);
    }

    @Override
    public Single<List<VaultFile>> getFileVersions(String relId, String fileId) {
        // Versions come back in the same list shape as a folder listing, so the same transform
        // applies.
        return api.getVaultFileVersions(mAuthHolder.getToken(), mAuthHolder.getUsername(), relId, fileId)
                .map(this::transform)
                .onErrorResumeNext(this::handleSingleRequestHttpError);
    }

    /**
     * Keeps the server's order. A null file list gives an empty list rather than an error.
     */
    private List<VaultFile> transform(ApiVaultFileList list) {
        List<VaultFile> files = new ArrayList<>();
        if (list.files != null) {
            for (ApiVaultFile file : list.files) {
                files.add(mapper.transform(file));
            }
        }
        return files;
    }

    private Single<List<ApiVaultFile>> getFolders(String relId, String folderId) {
        // One listing request per folder. Only "D" entries recurse. concatMap subscribes to a
        // child listing only after the previous one finishes, so requests run one at a time and
        // order is kept, while startWith puts each folder ahead of its descendants. A folder with
        // no subfolders yields an empty list. Errors are left to the caller's handler.
        return api.getVaultFileList(mAuthHolder.getToken(), mAuthHolder.getUsername(), relId, folderId)
                .flatMap(list -> Observable.fromIterable(list.files != null ? list.files : new ArrayList<ApiVaultFile>())
                        .filter(file -> "D".equals(file.type))
                        .concatMap(folder -> getFolders(relId, folder.id)
                                .flattenAsObservable(children -> children)
                                .startWith(folder))
                        .toList());
    }
}
