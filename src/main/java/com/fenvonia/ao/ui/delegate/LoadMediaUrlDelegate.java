/*
 * Fetches a media stream URL for a FileInfo and optionally starts PlayerActivity on it. onAttach
 * must come before startLoadMediaStreamUrl because it creates the CompositeDisposable. onDetach
 * disposes any request still running. startLoadMediaStreamUrl picks one of three endpoints from
 * the conversation fields. It flags loading and shows the shared progress until the request ends,
 * then writes the URL and mime type into the given FileInfo. openFile needs that URL and a
 * fragment that is still added.
 */
package com.fenvonia.ao.ui.delegate;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.data.file.entities.ApiConverseFile;
import com.fenvonia.ao.clean_architecture.presentation.di.CompatDIModule;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.ui.PlayerActivity;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.MimeTypes;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Plays an audio or video file that is not on the device: asks the server for its stream URL
 * (a vault file, a recording or a file of a conversation item) and opens the player on it.
 */
public class LoadMediaUrlDelegate {

    private final Fragment mFragment;
    private final String mRelId;
    private final String mConverseType;
    private final String mConverseId;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Set just before subscribing and reset in doFinally. isMediaLoaded exposes it.
     */
    private boolean isLoading;

    public LoadMediaUrlDelegate(Fragment fragment, String relId, String converseType, String converseId) {
        mFragment = fragment;
        mRelId = relId;
        mConverseType = converseType;
        mConverseId = converseId;
    }

    public void onAttach() {
        mCompositeDisposable = new CompositeDisposable();
    }

    public void onDetach() {
        mCompositeDisposable.dispose();
    }

    /** True while a stream URL is being fetched, so a second tap starts nothing. */
    public boolean isMediaLoaded() {
        return isLoading;
    }

    public void startLoadMediaStreamUrl(FileInfo info, MimeTypes type, boolean openWhenLoaded) {
        // Resolved on each call from the application, which requires the fragment to be attached.
        CompatDIModule di = AOApplication.getApplication(mFragment.requireContext()).getCompatDIModule();
        String token = PrefsUtils.getUserAuthToken();
        String user = PrefsUtils.getSystemUserName();
        Single<ApiConverseFile> request;
        // No conversation type or id means a vault file. Type "R" means a recording, and any other
        // type a conversation file. For example, type "M" with id "42" goes to the
        // conversation-file endpoint.
        if (mConverseType == null || mConverseId == null) {
            request = di.getVaultApi().getMediaStreamUrlForVaultFile(token, user, mRelId, info.id);
        } else if ("R".equals(mConverseType)) {
            request = di.getConverseFileApi().getMediaStreamUrlForRecordingFile(token, user, mRelId, mConverseType, mConverseId, info.id);
        } else {
            request = di.getConverseFileApi().getMediaStreamUrlForConverseFile(token, user, mRelId, mConverseType, mConverseId, info.id);
        }
        // Raised before the request starts. doFinally lowers it and dismisses the progress on
        // success, on error and also on dispose from onDetach.
        isLoading = true;
        ProgressManager.show(mFragment.getActivity());
        mCompositeDisposable.add(request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> {
                    isLoading = false;
                    ProgressManager.dismiss();
                })
                .subscribe(response -> {
                    // Writes into the caller's FileInfo, so a later openFile on the same object
                    // finds the stream.
                    info.stream = response.mediaStreamUrl;
                    info.setMimeType(type.getPattern());
                    if (openWhenLoaded) {
                        openFile(info);
                    }
                }, error -> {
                    // Errors are shown only on a BaseFragment that is still added; otherwise they
                    // are dropped silently.
                    if (mFragment instanceof BaseFragment && mFragment.isAdded()) {
                        ((BaseFragment) mFragment).showErrorWithoutAction(R.string.n_media_stream_unavailable);
                    }
                }));
    }

    public void openFile(FileInfo info) {
        // Returns without effect while no stream is known or once the fragment is detached.
        if (info.stream == null || !mFragment.isAdded()) {
            return;
        }
        // The extras carry the stream URL, the file name and the mime type set on a successful
        // load.
        mFragment.startActivity(new Intent(mFragment.requireContext(), PlayerActivity.class)
                .putExtra("_uri", info.stream)
                .putExtra("ARG_FILE_NAME", info.name)
                .putExtra("ARG_TYPE", info.getMimeType()));
    }
}
