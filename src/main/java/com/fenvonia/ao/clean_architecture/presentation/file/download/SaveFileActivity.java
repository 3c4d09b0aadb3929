/*
 * Screen that lists the sub-folders of the open folder, lets the user tap into them and go up with
 * Back, and saves the vault file into the folder shown. It only wires views to
 * DownloadFilePresenter and renders what the presenter reports; the presenter keeps the current
 * path. A successful save shows a toast with the saved path and closes the screen.
 */
package com.fenvonia.ao.clean_architecture.presentation.file.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.utils.ProgressManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Saves the vault file given by ARG_FILE_ID and ARG_FILE_NAME into a device folder: the user
 * walks the folders of the device storage and saves into the one open.
 */
public class SaveFileActivity extends BaseActivity implements DownloadFileView {

    @Inject
    DownloadFilePresenter mPresenter;

    private TextView mTvPath;
    private ArrayAdapter<String> mAdapter;
    /**
     * Full paths in the same order as the adapter's names, so a row position maps back to the path
     * to open.
     */
    private final List<String> mFolderPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getApplication()).getApplicationComponent().plusSaveFileComponent().inject(this);
        setContentView(R.layout.activity_save_file);
        setActionBarTitle(getLocalisedString(R.string.save_file_title));
        mTvPath = findViewById(R.id.tv_save_file_path);
        ListView lvFolders = findViewById(R.id.lv_save_file_folders);
        Button btnSave = findViewById(R.id.btn_save_file_here);
        btnSave.setText(getLocalisedString(R.string.save_file_here));
        ((AOApplication) getApplication()).getThemeManager().applyThemeRoundedBtns(btnSave);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        lvFolders.setAdapter(mAdapter);
        lvFolders.setOnItemClickListener((parent, view, position, id) -> mPresenter.openFolder(mFolderPaths.get(position)));
        btnSave.setOnClickListener(v -> mPresenter.saveClicked());
        // Attached before viewCreated, whose folder load reports back through the view.
        mPresenter.attachView(this);
        File root = Environment.getExternalStorageDirectory();
        // The root is external storage when it exists and is writable, else the app's private
        // files directory.
        mPresenter.viewCreated(getIntent().getStringExtra("ARG_FILE_ID"), getIntent().getStringExtra("ARG_FILE_NAME"),
                (root != null && root.canWrite() ? root : getFilesDir()).getAbsolutePath());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    @Override
    public void onBackPressed() {
        // Back walks up one folder; at the root, or before any folder has loaded, it leaves the
        // screen.
        if (!mPresenter.upClicked()) {
            super.onBackPressed();
        }
    }

    @Override
    public void showFolders(String path, List<String> folderPaths) {
        mTvPath.setText(path);
        // Both lists are rebuilt together to keep their positions aligned.
        mFolderPaths.clear();
        mFolderPaths.addAll(folderPaths);
        mAdapter.clear();
        for (String folder : folderPaths) {
            // Rows show only the last path segment, e.g. /storage/emulated/0/Download shows as
            // Download.
            mAdapter.add(new File(folder).getName());
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void fileSaved(String path) {
        // The localized text is a format string that receives the saved path.
        Toast.makeText(this, String.format(getLocalisedString(R.string.save_file_saved), path), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public Context context() {
        return this;
    }

    @Override
    public void showLoading(boolean userCanSee) {
        // userCanSee is ignored; the progress dialog shows in every case.
        ProgressManager.show(this);
    }

    @Override
    public void hideLoading(boolean userCanSee) {
        ProgressManager.dismiss();
    }

    @Override
    public void showSucceededMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        showErrorWithoutAction(errorMessage);
    }

    @Override
    public void showNoInternetError() {
        showErrorWithoutAction(getLocalisedString(R.string.save_file_no_internet));
    }

    @Override
    public void showUrlNotFoundError() {
        showErrorWithoutAction(getLocalisedString(R.string.save_file_no_internet));
    }
}
