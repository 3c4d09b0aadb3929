/*
 * Determinate upload dialog: fixed title, and a message made from the first file name and the file
 * count. updateProgress and updateContent can also be called later, while the upload runs.
 */
package com.fenvonia.ao.clean_architecture.presentation.dialogs.progress;

import androidx.appcompat.app.AlertDialog;

import com.fenvonia.ao.R;

/** Progress of uploading one or more files, named by the first one. */
public class FileUploadDialog extends ProcessingProgressDialog {

    @Override
    protected boolean isDeterminate() {
        // A horizontal bar from 0 to 100 that updateProgress fills.
        return true;
    }

    @Override
    protected void bind(AlertDialog.Builder builder) {
        builder.setTitle(R.string.n_file_upload_progress_title);
        // A missing count defaults to 1, which shows only the file name.
        updateContent(requireArguments().getString("ARG_FILE_UPLOAD_FIRST_FILENAME"),
                requireArguments().getInt("ARG_FILE_UPLOAD_COUNT", 1));
    }

    /** @param percentage the part uploaded, 0 to 100 */
    public void updateProgress(int percentage) {
        // The bar exists only after onCreateDialog; calls made before that are ignored.
        if (mProgressBar != null) {
            mProgressBar.setProgress(percentage);
        }
    }

    public void updateContent(String fileName, int fileCount) {
        if (mTvMessage != null) {
            // With "a.pdf" and 3 files, the string is formatted with "a.pdf" and 2, the number of
            // other files. A count of 1 or less shows the bare name.
            setMessage(fileCount > 1
                    ? getString(R.string.n_file_upload_progress_many, fileName, fileCount - 1)
                    : fileName);
        }
    }
}
