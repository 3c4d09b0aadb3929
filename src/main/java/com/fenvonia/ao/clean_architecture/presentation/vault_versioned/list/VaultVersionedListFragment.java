/*
 * Screen listing the versions of one file, built on the shared file list. The base class draws the
 * rows and the remove confirmation, and this class forwards taps and the confirmation to the
 * presenter. The presenter gets the file id in onViewCreated and reloads on every onResume, which
 * also performs the first load. Loading shows either as the pull-to-refresh spinner or as a
 * blocking progress dialog, chosen by the presenter's userCanSee flag. When nothing of the file is
 * left, the activity finishes with RESULT_OK.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault_versioned.list;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.vault_versioned.VaultVersionedListModule;
import com.fenvonia.ao.clean_architecture.presentation.vault.FileListFragment;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault.utils.VaultSortType;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.utils.ProgressManager;

import java.util.List;

import javax.inject.Inject;

/**
 * The versions of a vault file (ARG_FILE_ID, ARG_FILE_NAME). A tap opens the preview, the row's
 * action button deletes that version.
 */
public class VaultVersionedListFragment extends FileListFragment<VaultFile> implements VaultVersionedListView {

    @Inject
    VaultVersionedListPresenter presenter;

    private SwipeRefreshLayout mSrlLoading;

    /**
     * The versions screen uses a fixed sort, newest by date, passed to the base list.
     */
    public VaultVersionedListFragment() {
        super(false, VaultSortType.DATE_NEWEST);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusVaultVersionedListComponent(new VaultVersionedListModule())
                .inject(this);
        // Attached in onCreate so the presenter can call back into this fragment until onDestroy
        // detaches it.
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vault_versioned_list, container, false);
        mSrlLoading = view.findViewById(R.id.srl_versioned_list);
        setUpList(view.findViewById(R.id.rv_versioned_list));
        // A pull reloads the list, and the presenter drives the spinner through showLoading(false)
        // and hideLoading(false).
        mSrlLoading.setOnRefreshListener(() -> presenter.refresh());
        ((BaseActivity) getActivity()).setActionBarTitle(getArguments().getString("ARG_FILE_NAME"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs before onResume, so the file id is set by the time refresh first
        // loads.
        presenter.viewCreated(getArguments().getString("ARG_FILE_ID"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the front, which is also how the first load
        // happens.
        presenter.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void showVersions(List<VaultFile> versions) {
        showItems(versions);
    }

    @Override
    public void showDeleteVersionDialog(String message) {
        showRemoveConfirmation(message);
    }

    @Override
    public void closeAfterAllDeleted() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    protected void onItemClicked(VaultFile item) {
        presenter.versionClicked(item);
    }

    @Override
    protected void onRemoveClicked(VaultFile item) {
        presenter.deleteClicked(item);
    }

    /**
     * The base class calls this after the user agrees; the presenter already knows which row from
     * deleteClicked.
     */
    @Override
    protected void onRemoveConfirmed() {
        presenter.deleteConfirmed();
    }

    /**
     * true shows a blocking progress dialog over the activity; false uses the pull-to-refresh
     * spinner, so list reloads do not block the screen.
     */
    @Override
    public void showLoading(boolean userCanSee) {
        if (userCanSee) {
            ProgressManager.show(getActivity());
        } else {
            mSrlLoading.setRefreshing(true);
        }
    }

    @Override
    public void hideLoading(boolean userCanSee) {
        if (userCanSee) {
            ProgressManager.dismiss();
        } else {
            mSrlLoading.setRefreshing(false);
        }
    }
}
