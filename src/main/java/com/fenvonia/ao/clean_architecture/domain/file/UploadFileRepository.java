/*
 * Declares uploads of conversation files or vault files, each list emitting one response per file,
 * and the cancelling of uploads.
 */
package com.fenvonia.ao.clean_architecture.domain.file;

import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadConverseFile;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.enities.UploadVaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.UploadResponseBody;

import io.reactivex.Observable;

import java.util.ArrayList;

public interface UploadFileRepository {

    /**
     * One response per uploaded file.
     */
    Observable<UploadResponseBody> uploadFiles(ArrayList<UploadConverseFile> files);

    /**
     * Uploads into the vault, one response per file.
     */
    Observable<UploadResponseBody> uploadVaultFiles(ArrayList<UploadVaultFile> files);

    /**
     * Takes no file list or stream, so it is not tied to one particular uploadFiles or
     * uploadVaultFiles call.
     */
    void cancelUpload();
}
