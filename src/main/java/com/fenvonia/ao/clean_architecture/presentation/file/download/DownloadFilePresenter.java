/*
 * Browses device folders and saves one vault file into the folder that is open. openFolder loads a
 * folder off the main thread and records the path the interactor reports as mCurrentPath.
 * upClicked and saveClicked both work from that path. isRoot compares it against mRootPath, the
 * top that upClicked stops at.
 */
package com.fenvonia.ao.clean_architecture.presentation.file.download;

import com.fenvonia.ao.clean_architecture.domain.file.LocalFileInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

/**
 * Saves a vault file of the picked relationship into a device folder the user walks to.
 */
public class DownloadFilePresenter extends BasePresenter<DownloadFileView> {

    private final LocalFileInteractor mInteractor;
    private String mFileId;
    private String mFileName;
    private String mRootPath;
    private String mCurrentPath;

    public DownloadFilePresenter(LocalFileInteractor interactor) {
        mInteractor = interactor;
    }

    public void viewCreated(String fileId, String fileName, String rootPath) {
        mFileId = fileId;
        mFileName = fileName;
        mRootPath = rootPath;
        // If this presenter has already opened a folder, that folder is reopened instead of the
        // root.
        openFolder(mCurrentPath != null ? mCurrentPath : rootPath);
    }

    public void openFolder(String path) {
        mCompositeDisposable.add(mInteractor.getLocalFolders(path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(folders -> {
                    // The path comes from the result, not the argument, so mCurrentPath changes
                    // only after a load succeeds.
                    mCurrentPath = folders.getPath();
                    mView.showFolders(folders.getPath(), folders.getFolderPaths());
                }, this::showErrorMessage));
    }

    /** @return false when the root is open, so there is nothing to go up to */
    public boolean upClicked() {
        // Also false before any folder has loaded. True is returned at once, before the parent
        // folder finishes loading.
        if (mCurrentPath == null || isRoot()) {
            return false;
        }
        // E.g. current /storage/emulated/0/Download with root /storage/emulated/0 opens
        // /storage/emulated/0.
        openFolder(new File(mCurrentPath).getParent());
        return true;
    }

    public void saveClicked() {
        // Captured now so the reported path names the folder saved into, even if another folder
        // opens while the save runs.
        String dir = mCurrentPath;
        mCompositeDisposable.add(mInteractor.saveVaultFile(mFileId, null, mFileName, PrefsUtils.getPickedRelationshipId(), dir)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> mView.showLoading(true))
                .doFinally(() -> mView.hideLoading(true))
                .subscribe(() -> mView.fileSaved(new File(dir, mFileName).getPath()), this::showErrorMessage));
    }

    private boolean isRoot() {
        return new File(mCurrentPath).getAbsolutePath().equals(new File(mRootPath).getAbsolutePath());
    }
}
