/*
 * Use case contract that turns picked file paths into paths ready for upload.
 */
package com.fenvonia.ao.clean_architecture.domain.chat;

import io.reactivex.Single;

import java.util.List;

public interface ChatInteractor {

    Single<List<String>> prepareUploadPath(List<String> filePaths);
}
