package com.fenvonia.ao.clean_architecture.domain.offline_files;

import com.fenvonia.ao.clean_architecture.domain.file.FileInteractor;
import com.fenvonia.ao.clean_architecture.domain.file.LocalFileRepository;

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
}
