package com.fenvonia.ao.clean_architecture.presentation.vault_versioned.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.vault_versioned.VaultVersionedListModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.clean_architecture.presentation.vault.OnFileActionListener;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.BaseFileItem;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.VaultFile;
import com.fenvonia.ao.clean_architecture.presentation.vault.utils.VaultSortType;
import com.fenvonia.ao.clean_architecture.presentation.vault.viewholders.FileViewHolder;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.ProgressManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The versions of a vault file (ARG_FILE_ID, ARG_FILE_NAME). A tap opens the preview, the row's
 * action button deletes that version.
 */
public class VaultVersionedListFragment extends BaseFragment implements VaultVersionedListView, OnFileActionListener {

    @Inject
    VaultVersionedListPresenter presenter;

    private SwipeRefreshLayout mSrlLoading;
    private final List<VaultFile> mVersions = new ArrayList<>();
    private final RecyclerView.Adapter<FileViewHolder> mAdapter = new RecyclerView.Adapter<FileViewHolder>() {
        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_linear_folder_file, parent, false);
            FileViewHolder holder = new FileViewHolder(view, R.layout.list_item_linear_folder_file,
                    VaultVersionedListFragment.this, mThemeManager, false);
            view.setOnClickListener(v -> {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    presenter.versionClicked(mVersions.get(holder.getAdapterPosition()));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(FileViewHolder holder, int position) {
            holder.bindTo(mVersions.get(position), false, VaultSortType.DATE_NEWEST);
        }

        @Override
        public int getItemCount() {
            return mVersions.size();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusVaultVersionedListComponent(new VaultVersionedListModule())
                .inject(this);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vault_versioned_list, container, false);
        mSrlLoading = view.findViewById(R.id.srl_versioned_list);
        RecyclerView recyclerView = view.findViewById(R.id.rv_versioned_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        mSrlLoading.setOnRefreshListener(() -> presenter.refresh());
        ((BaseActivity) getActivity()).setActionBarTitle(getArguments().getString("ARG_FILE_NAME"));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.viewCreated(getArguments().getString("ARG_FILE_ID"));
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.refresh();
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void showVersions(List<VaultFile> versions) {
        mVersions.clear();
        mVersions.addAll(versions);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDeleteVersionDialog(String message) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setArguments(DialogArgumentsBuilder.builder(mLocalisationManager)
                .setMessage(message)
                .setPositiveButtonMessage(R.string.misc_delete)
                .setNegativeButtonMessage(R.string.misc_cancel)
                .getArguments());
        dialog.setTargetFragment(this, 30);
        dialog.show(getParentFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 30 && resultCode == AlertDialogFragment.RESULT_OK) {
            presenter.deleteConfirmed();
        }
    }

    @Override
    public void closeAfterAllDeleted() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onFileClick(BaseFileItem item, int position, View itemView) {
        presenter.versionClicked((VaultFile) item);
    }

    @Override
    public void onFileLongClick(BaseFileItem item, int position, View itemView) {
        presenter.versionClicked((VaultFile) item);
    }

    @Override
    public void onFileMoreActionsClick(BaseFileItem item, int position) {
        presenter.deleteClicked((VaultFile) item);
    }

    @Override
    public Context context() {
        return getActivity();
    }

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

    @Override
    public void showSucceededMessage(String message) {
        showSuccessMessage(message);
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        showErrorWithoutAction(errorMessage);
    }

    @Override
    public void showNoInternetError() {
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Override
    public void showUrlNotFoundError() {
        showUrlNotFoundDialog();
    }
}
