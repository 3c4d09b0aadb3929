package com.fenvonia.ao.clean_architecture.presentation.file.download;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

import java.util.List;

public interface DownloadFileView extends BaseView {

    /** The folder open now and its sub-folders. */
    void showFolders(String path, List<String> folderPaths);

    void fileSaved(String path);
}
