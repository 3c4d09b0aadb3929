/*
 * Contract for the offline files screen: show the downloaded files, switch an empty state on or
 * off, and ask the user to confirm a removal.
 */
package com.fenvonia.ao.clean_architecture.presentation.offline_files;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;
import com.fenvonia.ao.clean_architecture.presentation.offline_files.entity.OfflineFile;

import java.util.List;

public interface OfflineFilesView extends BaseView {

    void showFiles(List<OfflineFile> files);

    void showEmptyState(boolean isEmpty);

    void showRemoveDialog(String message);
}
