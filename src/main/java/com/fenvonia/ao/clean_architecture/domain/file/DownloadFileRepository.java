/*
 * Declares the download operations as Completables, one each for vault, vault-by-URL, conversation
 * and record files. It also declares two Single<Boolean> eligibility checks, which
 * FileInteractorImpl chooses between by whether sourceType and sourceId are set.
 */
package com.fenvonia.ao.clean_architecture.domain.file;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface DownloadFileRepository {

  /**
   * Unlike the overload below, this one takes no shouldOpen flag or download directory.
   */
  Completable downloadVaultFile(String fileId, String fileEventId, String fileName, String relationshipId);

  Completable downloadVaultFile(boolean shouldOpen, String fileEventId, String fileName, String fileId, String downloadDirPath, String relId);

  Completable downloadVaultFileByUrl(boolean shouldOpen, String fileEventId, String fileName, String fileId, String downloadDirPath, String downloadUrl);

  Completable downloadConverseFile(boolean shouldOpen, String relId, String sourceType, String sourceId, String fileName, String fileId, String downloadDirPath, boolean useFileEventId);

  Completable downloadRecordFile(boolean shouldOpen, String sourceType, String sourceId, String relId, String fileId, String fileName, String downloadDirPath);

  Single<Boolean> canConverseFileBeDownloaded(String sourceType, String sourceId, String fileId);

  Single<Boolean> canVaultFileBeDownloaded(String fileId);
}
