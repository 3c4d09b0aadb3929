/*
 * Declares listing the files kept on the device for offline use, and removing one of them by its
 * local path.
 */
package com.fenvonia.ao.clean_architecture.domain.offline_files;

import com.fenvonia.ao.clean_architecture.presentation.offline_files.entity.OfflineFile;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface OfflineFilesInteractor {

    Single<List<OfflineFile>> getOfflineFiles();

    Completable removeFromDevice(String localPath);
}
