/*
 * Sends a move-to-vault request for a set of attachments and reports its outcome on a BaseFragment
 * that is still added. onAttach must precede transferToVault, and onDetach disposes a running
 * request. The message type defaults to "E", and the conversation id comes from setConverseId.
 * onActivityResult resets the pending operation and shows the destination folder name returned by
 * a move screen.
 */
package com.fenvonia.ao.ui.delegate;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Moves message or chat attachments into the picked relationship's vault for a BaseFragment, and
 * reports the result of a move-to-vault screen. The pending operation is the request code of the
 * transfer in progress (0 = none).
 */
public class TransferFilesToVaultDelegate {

    private final Fragment mFragment;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Used unless setMsgType is called before the transfer.
     */
    private String mMsgType = "E";
    private String mConverseId;
    private int mOperation;

    public TransferFilesToVaultDelegate(Fragment fragment) {
        mFragment = fragment;
    }

    public void onAttach() {
        mCompositeDisposable = new CompositeDisposable();
    }

    public void onDetach() {
        mCompositeDisposable.dispose();
    }

    public void setMsgType(String msgType) {
        mMsgType = msgType;
    }

    public void setConverseId(String converseId) {
        mConverseId = converseId;
    }

    public void clearOperationValue() {
        mOperation = 0;
    }

    public void transferToVault(ArrayList<FileInfo> files, int requestCode) {
        // A call while another transfer is pending is dropped: with 5 in flight, a call with 7
        // starts nothing. A requestCode of 0 does not block later calls.
        if (mOperation != 0) return;
        mOperation = requestCode;
        ProgressManager.show(mFragment.getActivity());
        // The destination is the relationship picked in preferences, and the files are sent by
        // their ids.
        mCompositeDisposable.add(AOApplication.getApplication(mFragment.requireContext()).getCompatDIModule()
                .getMoveToVaultRepository()
                .transferConverseFileToVault(PrefsUtils.getPickedRelationshipId(), mMsgType, mConverseId, FileInfo.obtainIds(files))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    ProgressManager.dismiss();
                    // Runs on success, on error and on dispose, so the guard never stays set after
                    // a request ends.
                    clearOperationValue();
                })
                .subscribe(() -> {
                    if (isShown()) getBaseFragment().showSuccessMessage(R.string.n_and_vault_successmoved_msg);
                }, throwable -> {
                    // The throwable's own message is shown as the error text.
                    if (isShown()) getBaseFragment().showErrorWithoutAction(throwable.getMessage());
                }));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reset whatever the result, so returning from the move screen allows new transfers.
        clearOperationValue();
        // Shown only for RESULT_OK with the folder extra present and the fragment still shown. The
        // message is the folder name itself.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("ARG_FOLDER_DESTINATION_NAME") && isShown()) {
            getBaseFragment().showSuccessMessage(data.getStringExtra("ARG_FOLDER_DESTINATION_NAME"));
        }
    }

    private boolean isShown() {
        return mFragment instanceof BaseFragment && mFragment.isAdded();
    }

    private BaseFragment getBaseFragment() {
        return (BaseFragment) mFragment;
    }
}
