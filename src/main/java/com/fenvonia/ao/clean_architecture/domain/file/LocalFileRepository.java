/*
 * Declares device-storage operations: photo transforms, copying between the temporary, media and
 * download directories, creating temporary capture files, existence checks, renames, deletes and
 * folder listings. Directory paths come back as plain strings; the rest are RxJava types.
 */
package com.fenvonia.ao.clean_architecture.domain.file;

import android.net.Uri;

import com.fenvonia.ao.clean_architecture.data.file.entities.LocalFolders;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface LocalFileRepository {

    Single<Uri> transformPhoto(Uri uri);

    Single<ArrayList<Uri>> transformPhotos(ArrayList<Uri> uriList);

    Single<List<String>> copyLocalFile(List<String> filesPath, String destDirPath, String realPath);

    Single<String> clearUploadFolder();

    Completable clearTempDir();

    Observable<String> getFileUriForUpload();

    Single<String> getUploadFileNameFromPath(String filePath);

    String getTempDirPath();

    String getAppRootDirPath();

    String getMediaDirPath();

    String getDownloadDirPath();

    Single<Boolean> isLocalFileExist(String filePath);

    Completable renameLocalFile(String from, String to);

    Single<File> createTempPhotoFile();

    Single<File> createTempVideoFile();

    Completable deleteLocalFile(String filePath);

    Single<LocalFolders> getLocalFolders(String rootDirPath, String excludeDirPath);

    /**
     * Returns a Completable rather than a Boolean. FileInteractorImpl runs it first in each
     * download chain, where an error stops the download.
     */
    Completable isSdCardAvailable();

}
