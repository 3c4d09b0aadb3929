/*
 * Coordinates file deletion, download, access logging and local-path lookup by combining six
 * repositories into RxJava chains. Deletions remove remote entries first and then clean up
 * locally, removing the database row keyed by local path before the file on disk. Downloads check
 * storage, pick a record, conversation or vault route, and sanitise the file name. Path lookups
 * prune stale rows whose file is gone or whose path contains "Secure Portal". The only state is
 * the final injected repositories.
 */
package com.fenvonia.ao.clean_architecture.domain.file;

import android.util.Pair;

import com.fenvonia.ao.clean_architecture.domain.exceptions.DefaultException;
import com.fenvonia.ao.clean_architecture.domain.vault.VaultRepository;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileInteractorImpl implements FileInteractor {

  private final LocalFileRepository localFileRepository;
  private final DownloadFileRepository downloadFileRepository;
  private final VaultRepository vaultRepository;
  private final ConverseFileRepository converseFileRepository;
  private final FileRepository fileRepository;
  private final FileAccessRepository fileAccessRepository;

  public FileInteractorImpl(LocalFileRepository localFileRepository,
                            DownloadFileRepository downloadFileRepository,
                            VaultRepository vaultRepository,
                            ConverseFileRepository converseFileRepository,
                            FileRepository fileRepository,
                            FileAccessRepository fileAccessRepository) {
    this.localFileRepository = localFileRepository;
    this.downloadFileRepository = downloadFileRepository;
    this.vaultRepository = vaultRepository;
    this.converseFileRepository = converseFileRepository;
    this.fileRepository = fileRepository;
    this.fileAccessRepository = fileAccessRepository;
  }

  /**
   * Deletes the files remotely, then walks the ids the repository returns, not the ids passed in.
   * An id with a mapped local path has its database row removed, followed by the file on disk when
   * it exists; an unmapped id passes straight through. Because flatMap merges the per-id chains,
   * the result list may come out in a different order, and any failed step fails the whole Single.
   */
  @Override
  public Single<List<String>> deleteVaultFiles(ArrayList<String> fileIdList, ArrayList<String> eventIdList, HashMap<String, String> fileIdAndLocalPathHashMap) {
    return vaultRepository.deleteFiles(fileIdList, eventIdList)
            .flattenAsObservable(fileId -> fileId)
            .flatMap(fileId -> {
              if (fileIdAndLocalPathHashMap.get(fileId) != null) {
                String localPath = fileIdAndLocalPathHashMap.get(fileId);
                return localFileRepository.isLocalFileExist(localPath)
                        .flatMapObservable(isLocalFileExist -> {
                          Completable completable;

                          if (isLocalFileExist) {
                            completable = Completable.concatArray(fileRepository.deleteOutdatedFileFromDb(localPath),
                                    localFileRepository.deleteLocalFile(localPath));
                          } else {
                            completable = fileRepository.deleteOutdatedFileFromDb(localPath);
                          }
                          return completable.andThen(Observable.just(fileId));
                        });
              } else {
                return Observable.just(fileId);
              }
            }).toList();

  }

  /**
   * Starts one versioned delete per id and zips them. The zip ignores their results and emits
   * fileIdList itself once every delete has succeeded, so one failure fails the call and no local
   * cleanup runs. The local cleanup that follows matches deleteVaultFiles step for step.
   */
  @Override
  public Single<List<String>> deleteVersionedVaultFiles(ArrayList<String> fileIdList, HashMap<String, String> fileIdAndLocalPathHashMap) {
    ArrayList<Single<?>> deleteRelationshipSingle = new ArrayList<>();
    for (String fileId : fileIdList) {
      deleteRelationshipSingle.add(vaultRepository.deleteVersionedFile(fileId));
    }
    return Single.zip(deleteRelationshipSingle, results -> fileIdList)
            .flattenAsObservable(fileId -> fileId)
            .flatMap(fileId -> {
              if (fileIdAndLocalPathHashMap.get(fileId) != null) {
                String localPath = fileIdAndLocalPathHashMap.get(fileId);
                return localFileRepository.isLocalFileExist(localPath)
                        .flatMapObservable(isLocalFileExist -> {
                          Completable completable;

                          if (isLocalFileExist) {
                            completable = Completable.concatArray(fileRepository.deleteOutdatedFileFromDb(localPath),
                                    localFileRepository.deleteLocalFile(localPath));
                          } else {
                            completable = fileRepository.deleteOutdatedFileFromDb(localPath);
                          }
                          return completable.andThen(Observable.just(fileId));
                        });
              } else {
                return Observable.just(fileId);
              }
            }).toList();

  }

  /**
   * Chooses the remote delete by isChatFile and the local cleanup by isRecordFile and whether a
   * path is known, and emits fileId on success. Example: with isChatFile true, isRecordFile false
   * and path "/d/a.pdf", the conversation delete runs, then deleteLocalFileFromDeviceAndDb removes
   * the row and, if present, the file.
   */
  @Override
  public Single<String> deleteConverseFile(String fileId, String fileLocalPath, String relId, String userId, boolean isRecordFile, boolean isChatFile) {
    if (!isChatFile) {
      return converseFileRepository.deleteConverseFilesWithoutRelId(
              relId,
              userId,
              fileId).flatMap(attachedToRel -> {
        if (fileLocalPath == null) {
          return Single.just(fileId);
        }
        return localFileRepository.deleteLocalFile(fileLocalPath).andThen(Single.just(fileId));
      });
    } else {
      return converseFileRepository.deleteConverseFiles(
              relId,
              userId,
              fileId)
              .flatMap(attachedToRel -> {
                // Record files lose only the device copy through deleteLocalFile. Other chat files
                // with a path go through the database-and-device route.
                if (isRecordFile && fileLocalPath != null) {
                  return localFileRepository.deleteLocalFile(fileLocalPath).andThen(Single.just(fileId));
                } else if (fileLocalPath != null) {
                  return deleteLocalFileFromDeviceAndDb(fileLocalPath).andThen(Single.just(fileId));
                }
                return Single.just(fileId);
              });
    }
  }

  /**
   * The database row keyed by fileLocalPath is always removed first. The file itself is deleted
   * afterwards only when the existence check reports it, so deleteLocalFile is never asked to
   * remove a file the check found missing.
   */
  @Override
  public Completable deleteLocalFileFromDeviceAndDb(String fileLocalPath) {
    return localFileRepository.isLocalFileExist(fileLocalPath)
            .flatMapCompletable(isLocalFileExist -> {
              Completable completable;

              if (isLocalFileExist) {
                completable = Completable.concatArray(fileRepository.deleteOutdatedFileFromDb(fileLocalPath),
                        localFileRepository.deleteLocalFile(fileLocalPath));
              } else {
                completable = fileRepository.deleteOutdatedFileFromDb(fileLocalPath);
              }
              return completable;
            });
  }

  @Override
  public Completable deleteFileFromDevice(String fileLocalPath) {
    return localFileRepository.isLocalFileExist(fileLocalPath)
            .filter(isLocalFileExist -> true)
            .flatMapCompletable(isLocalFileExist ->
                    localFileRepository.deleteLocalFile(fileLocalPath));
  }

  @Override
  public Completable deleteOutdatedFileFromDb(String fileKey) {
    return fileRepository.deleteOutdatedFileFromDb(fileKey);
  }

  @Override
  public Completable storeConverseFileAccessInfo(String relId, String userId, String conversationId, String accessType, String fileUUID) {
    return converseFileRepository.storeConverseFileAccessInfo(relId, userId, conversationId, accessType, fileUUID);
  }

  @Override
  public Completable storeVaultFileAccessInfo(String accessType, String fileId, String fileName, String relId) {
    return vaultRepository.storeVaultFileAccessInfo(accessType, fileId, fileName, relId);
  }

  /**
   * A non-null conversationId and userId route the record to the conversation repository. If
   * either is null, it is stored as vault access, with fileUUID used as the vault file id and
   * relId passed through.
   */
  @Override
  public Completable storeFileAccessInfo(String relId, String userId, String conversationId, String accessType, String fileUUID, String fileName) {
    if (conversationId != null && userId != null) {
      return converseFileRepository.storeConverseFileAccessInfo(userId, conversationId, accessType, fileUUID, fileName);
    } else {
      return vaultRepository.storeVaultFileAccessInfo(accessType, fileUUID, fileName, relId);
    }
  }

  /**
   * Both sourceType and sourceId must be non-null for a conversation or record download. A
   * case-sensitive "R" selects the record route, and any other value selects the conversation
   * route, which is the only place useFileEventId matters. Otherwise the vault route runs, the
   * only one using fileKey. Example: sourceType "R" with sourceId "s1" calls downloadRecordFile,
   * while a null sourceType calls downloadVaultFile.
   */
  @Override
  public Completable downloadFile(boolean shouldOpen, String fileKey, String relId, String sourceType, String sourceId, String fileName, String fileId, boolean useFileEventId) {
    if (sourceType != null && sourceId != null) {
      if (sourceType.equals("R")) {
        return downloadRecordFile(shouldOpen, relId, sourceType, sourceId, fileName, fileId);
      } else {
        return downloadConverseFile(shouldOpen, relId, sourceType, sourceId, fileName, fileId, useFileEventId);
      }
    } else {
      return downloadVaultFile(shouldOpen, fileKey, fileName, fileId, relId);
    }
  }

  /**
   * concatArray subscribes to the storage check first and to the eligibility lookup only after it
   * completes, though the lookup method is invoked at once to build the chain. Indicator "A"
   * downloads with relId. Otherwise a non-null URL downloads by URL and then logs access as "R"
   * for the relationship id held in PrefsUtils rather than relId. A null indicator, or a non-"A"
   * one without a URL, ends in DefaultException.
   */
  @Override
  public Completable downloadVaultFile(boolean shouldOpen, String fileKey, String fileName, String fileId, String relId) {
    return Completable.concatArray(localFileRepository.isSdCardAvailable(),
            vaultRepository.canVaultFileBeDownloaded(fileId).flatMapCompletable(vaultFileToBeDownloadedItem -> {
              if (vaultFileToBeDownloadedItem.getDownloadMethodInd() != null) {
                if (vaultFileToBeDownloadedItem.getDownloadMethodInd().equals("A")) {

                  return fileAccessRepository.getFileEventId(fileKey)
                          .flatMapCompletable(fileEventId1 -> downloadFileRepository.downloadVaultFile(shouldOpen, fileEventId1, escapeWrongFileName(fileName), fileId, localFileRepository.getDownloadDirPath(), relId));
                } else if (vaultFileToBeDownloadedItem.getDownloadUrl() != null) {

                  return fileAccessRepository.getFileEventId(fileKey)
                          .flatMapCompletable(fileEventId2 -> downloadFileRepository.downloadVaultFileByUrl(shouldOpen, fileEventId2, escapeWrongFileName(fileName), fileId, localFileRepository.getDownloadDirPath(), vaultFileToBeDownloadedItem.getDownloadUrl())
                                  .andThen(vaultRepository.storeVaultFileAccessInfo("R", fileId, fileName, PrefsUtils.getPickedRelationshipId())));
                } else {
                  return Completable.error(new DefaultException("DownloadUrl is undefined."));
                }
              } else {
                return Completable.error(new DefaultException("DownloadMethodInd is undefined."));
              }
            }));
  }

  /**
   * Replaces every space, colon and plus sign with an underscore and leaves other characters
   * alone; for example, "scan 1:2+x.pdf" becomes "scan_1_2_x.pdf". fileName must be non-null.
   */
  private String escapeWrongFileName(String fileName) {
    return fileName.replace(" ", "_").replace(":", "_").replace("+", "_");
  }

  /**
   * The repository download is invoked immediately, with the escaped name and the download
   * directory read at call time. concatArray only delays subscribing to it until the storage check
   * completes, and skips it if that check errors.
   */
  @Override
  public Completable downloadConverseFile(boolean shouldOpen, String relId, String sourceType, String sourceId, String fileName, String fileId, boolean useFileEventId) {
    return Completable.concatArray(localFileRepository.isSdCardAvailable(),
            downloadFileRepository.downloadConverseFile(shouldOpen, relId, sourceType, sourceId, escapeWrongFileName(fileName), fileId,
                    localFileRepository.getDownloadDirPath(), useFileEventId));
  }

  /**
   * Works like downloadConverseFile, but the repository takes sourceType, sourceId and relId in a
   * different order from this method, so the arguments are reordered here.
   */
  @Override
  public Completable downloadRecordFile(boolean shouldOpen, String relId, String sourceType, String sourceId, String fileName, String fileId) {
    return Completable.concatArray(localFileRepository.isSdCardAvailable(),
            downloadFileRepository.downloadRecordFile(shouldOpen, sourceType, sourceId, relId, fileId, escapeWrongFileName(fileName),
                    localFileRepository.getDownloadDirPath()));
  }

  /**
   * Uses the same test as downloadFile: a conversation-side check when sourceType and sourceId are
   * both non-null, otherwise a vault check by fileId alone. "R" gets no separate route here.
   */
  @Override
  public Single<Boolean> canFileBeDownloaded(String sourceType, String sourceId, String fileId) {
    if (sourceType != null && sourceId != null) {
      return downloadFileRepository.canConverseFileBeDownloaded(sourceType, sourceId, fileId);
    }
    return downloadFileRepository.canVaultFileBeDownloaded(fileId);
  }

  @Override
  public Completable saveUploadedFileToDb(String fileUUID, String filePath, String fileName, String fileType) {
    return fileRepository.saveUploadFileToDb(fileUUID, filePath, fileName, fileType);
  }

  /**
   * Filters the stored id-and-path pairs in two passes and returns only the usable ones. The first
   * pass drops each pair whose path contains "Secure Portal" and deletes its row; toList makes
   * that pass finish first. The second pass keeps pairs whose file exists and deletes the rest's
   * rows. Example: a in a "Secure Portal" path, b missing and c present yields only c. Every path
   * must be non-null, and flatMap may reorder the result.
   */
  @Override
  public Single<List<Pair<String, String>>> getFilesLocalPath(List<String> fileUUIDList) {
    return fileRepository.getFilesLocalPath(fileUUIDList)
            .flattenAsObservable(pairs -> pairs)
            .flatMap(fileIdWithLocalPath -> {
              if (fileIdWithLocalPath.second.contains("Secure Portal")) {
                return fileRepository.deleteOutdatedFileFromDb(fileIdWithLocalPath.second)
                        .andThen(Observable.empty());
              } else {
                return Observable.just(fileIdWithLocalPath);
              }
            })
            .toList()
            .flattenAsObservable(pairs -> pairs)
            .flatMap(fileIdWithLocalPath ->
                    localFileRepository.isLocalFileExist(fileIdWithLocalPath.second)
                            .flatMapObservable(isLocalFileExist -> {
                              if (isLocalFileExist) {
                                return Observable.just(fileIdWithLocalPath);
                              } else {
                                return deleteOutdatedFileFromDb(fileIdWithLocalPath.second)
                                        .andThen(Observable.empty());
                              }
                            }))
            .toList();
  }

  @Override
  public Completable renameFileLocalPathDb(String fileId, String oldFileLocalPath, String newFileLocalPath) {
    return fileRepository.updateFileLocalPathDb(fileId, oldFileLocalPath, newFileLocalPath);
  }

  /**
   * Only moves the file on disk; renameFileLocalPathDb updates the stored path, and neither calls
   * the other.
   */
  @Override
  public Completable renameFileOnDevice(String oldFileLocalPath, String newFileLocalPath) {
    return localFileRepository.renameLocalFile(oldFileLocalPath, newFileLocalPath);
  }

  /**
   * Always emits a pair for fileUUID whose second element is a usable path or null. When the
   * repository returns several pairs, the last one is used; none gives (fileUUID, null) at once. A
   * "Secure Portal" path, or a file missing on disk, has its row deleted and comes back with a
   * null path; only an existing file keeps its path.
   */
  @Override
  public Single<Pair<String, String>> getFileLocalPath(String fileUUID) {
    ArrayList<String> fileUUIDList = new ArrayList<>();
    fileUUIDList.add(fileUUID);
    return fileRepository.getFilesLocalPath(fileUUIDList)
            .map(fileUUIDWithLocalPathList -> {
              if (fileUUIDWithLocalPathList.size() != 0) {
                return fileUUIDWithLocalPathList.get(fileUUIDWithLocalPathList.size() - 1);
              } else {
                return new Pair<String, String>(fileUUID, null);
              }
            })
            .flatMap(fileIdWithLocalPath -> {
              if (fileIdWithLocalPath.second == null) {
                return Single.just(fileIdWithLocalPath);
              } else {
                if (fileIdWithLocalPath.second.contains("Secure Portal")) {
                  Pair<String, String> newFileIdWithLocalPath = new Pair<>(fileUUID, null);
                  return fileRepository.deleteOutdatedFileFromDb(fileIdWithLocalPath.second)
                          .andThen(Single.just(newFileIdWithLocalPath));
                } else {
                  return localFileRepository.isLocalFileExist(fileIdWithLocalPath.second).flatMap(isLocalFileExist -> {
                    Pair<String, String> newFileIdWithLocalPath;
                    if (isLocalFileExist) {
                      newFileIdWithLocalPath = new Pair<>(fileIdWithLocalPath.first, fileIdWithLocalPath.second);
                      return Single.just(newFileIdWithLocalPath);
                    } else {
                      newFileIdWithLocalPath = new Pair<>(fileIdWithLocalPath.first, null);
                      return deleteOutdatedFileFromDb(fileIdWithLocalPath.second)
                              .andThen(Single.just(newFileIdWithLocalPath));
                    }
                  });
                }
              }
            });
  }

  /**
   * Updates the file repository first and the conversation-file repository only after that
   * completes, so a failure leaves the second update unapplied. Both repository methods are
   * invoked when this method is called.
   */
  @Override
  public Completable updateLastUpdateDataInMillisForFile(String fileUUID, String fileEventId, String eventTitle) {
    return fileRepository.updateLastUpdateDataInMillisForFile(fileUUID, fileEventId, eventTitle)
            .andThen(converseFileRepository.updateLastUpdateDataInMillisForFile(fileUUID, fileEventId, eventTitle));
  }
}
