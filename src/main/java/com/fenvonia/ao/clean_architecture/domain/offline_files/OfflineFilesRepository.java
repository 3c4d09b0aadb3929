package com.fenvonia.ao.clean_architecture.domain.offline_files;

import com.fenvonia.ao.clean_architecture.presentation.offline_files.entity.OfflineFile;

import io.reactivex.Single;

import java.util.List;

public interface OfflineFilesRepository {

    /** The downloaded files recorded on the device. */
    Single<List<OfflineFile>> getOfflineFiles();
}
