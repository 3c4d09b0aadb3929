/*
 * Lists offline files by checking each recorded file on disk and deleting the records whose file
 * is gone. It removes a file from both the device and the records through the file interactor.
 */
package com.fenvonia.ao.clean_architecture.domain.offline_files;

import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;
import com.fenvonia.ao.clean_architecture.presentation.offline_files.entity.OfflineFile;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public class OfflineFilesInteractorImpl implements OfflineFilesInteractor {

    private final OfflineFilesRepository offlineFilesRepository;
    private final LocalFileRepository localFileRepository;
    private final FileInteractor fileInteractor;

    public OfflineFilesInteractorImpl(OfflineFilesRepository offlineFilesRepository,
                                      LocalFileRepository localFileRepository,
                                      FileInteractor fileInteractor) {
        this.offlineFilesRepository = offlineFilesRepository;
        this.localFileRepository = localFileRepository;
        this.fileInteractor = fileInteractor;
    }

    /** Records whose file is gone from the device are dropped from the list and the records. */
    @Override
    public Single<List<OfflineFile>> getOfflineFiles() {
        // concatMapMaybe checks the files one at a time and keeps their recorded order. With
        // records [a, b, c] where b is missing, b's record is deleted and the list holds [a, c].
        return offlineFilesRepository.getOfflineFiles()
                .flattenAsObservable(files -> files)
                .concatMapMaybe(file -> localFileRepository.isLocalFileExist(file.getLocalPath())
                        .flatMapMaybe(exists -> exists
                                ? io.reactivex.Maybe.just(file)
                                : fileInteractor.deleteOutdatedFileFromDb(file.getLocalPath()).andThen(io.reactivex.Maybe.<OfflineFile>empty())))
                .toList();
    }

    @Override
    public Completable removeFromDevice(String localPath) {
        return fileInteractor.deleteLocalFileFromDeviceAndDb(localPath);
    }
}
