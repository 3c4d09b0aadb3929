/*
 * Draws the offline file list on top of FileListFragment, whose setUpList, showItems and
 * showRemoveConfirmation it uses. Taps, remove buttons and confirmations go to
 * OfflineFilesPresenter. The presenter sends back the files, the empty-state flag and the removal
 * question. The list is reloaded every time the fragment resumes.
 */
package com.fenvonia.ao.clean_architecture.presentation.offline_files;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.offline_files.OfflineFilesModule;
import com.fenvonia.ao.clean_architecture.presentation.offline_files.entity.OfflineFile;
import com.fenvonia.ao.clean_architecture.presentation.vault.FileListFragment;
import com.fenvonia.ao.ui.BaseActivity;

import java.util.List;

import javax.inject.Inject;

/**
 * The downloaded files kept on the device. A tap previews a file, its action button removes it
 * from the device.
 */
public class OfflineFilesFragment extends FileListFragment<OfflineFile> implements OfflineFilesView {

    @Inject
    OfflineFilesPresenter presenter;

    private TextView mTvEmpty;

    public OfflineFilesFragment() {
        super(true, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusOfflineFilesComponent(new OfflineFilesModule())
                .inject(this);
        // Attached in onCreate and detached in onDestroy, so presenter results can reach the view
        // for the fragment's whole life.
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline_files, container, false);
        mTvEmpty = view.findViewById(R.id.tv_offline_files_empty);
        mTvEmpty.setText(getLocalisedString(R.string.offline_files_empty));
        setUpList(view.findViewById(R.id.rv_offline_files));
        ((BaseActivity) getActivity()).setActionBarTitle(getLocalisedString(R.string.offline_files_title));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up files added or removed while another screen was
        // showing.
        presenter.loadFiles();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void showFiles(List<OfflineFile> files) {
        showItems(files);
    }

    @Override
    public void showEmptyState(boolean isEmpty) {
        // The empty text shows only when the presenter reports an empty list; the rows themselves
        // come from showFiles.
        mTvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showRemoveDialog(String message) {
        showRemoveConfirmation(message);
    }

    @Override
    protected void onItemClicked(OfflineFile item) {
        presenter.fileClicked(item);
    }

    @Override
    protected void onRemoveClicked(OfflineFile item) {
        presenter.removeClicked(item);
    }

    /**
     * The confirmation goes to removeConfirmed, which acts on the file that the last
     * onRemoveClicked passed to removeClicked.
     */
    @Override
    protected void onRemoveConfirmed() {
        presenter.removeConfirmed();
    }
}
