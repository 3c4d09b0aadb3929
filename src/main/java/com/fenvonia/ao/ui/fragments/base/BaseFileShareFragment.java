package com.fenvonia.ao.ui.fragments.base;

import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.utils.IOUtils;
import com.fenvonia.ao.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the screens that take files from the device: picked files come back under request
 * code 3 as local paths.
 */
public abstract class BaseFileShareFragment extends BaseFragment {

    protected void sendUploadNewFileIntent() {
        Utils.showFileChooserForResult(this);
    }

    /** Drops the paths that lead to no readable file, such as a pick that could not be copied. */
    protected void removeUnsupportedPaths(List<String> paths) {
        for (int i = paths.size() - 1; i >= 0; i--) {
            String path = paths.get(i);
            if (!IOUtils.isFileExists(path) || !new File(path).isFile() || !new File(path).canRead()) {
                paths.remove(i);
            }
        }
    }

    protected Collection<FileInfo> parseFilePaths(List<String> paths) {
        List<FileInfo> files = new ArrayList<>();
        for (String path : paths) {
            files.add(FileInfo.from(new File(path)));
        }
        return files;
    }
}
