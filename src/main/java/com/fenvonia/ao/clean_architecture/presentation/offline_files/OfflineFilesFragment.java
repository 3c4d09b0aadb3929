package com.fenvonia.ao.clean_architecture.presentation.offline_files;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.offline_files.OfflineFilesModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.clean_architecture.presentation.offline_files.entity.OfflineFile;
import com.fenvonia.ao.clean_architecture.presentation.vault.OnFileActionListener;
import com.fenvonia.ao.clean_architecture.presentation.vault.entity.BaseFileItem;
import com.fenvonia.ao.clean_architecture.presentation.vault.viewholders.FileViewHolder;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.ProgressManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The downloaded files kept on the device. A tap previews a file, its action button removes it
 * from the device.
 */
public class OfflineFilesFragment extends BaseFragment implements OfflineFilesView, OnFileActionListener {

    @Inject
    OfflineFilesPresenter presenter;

    private TextView mTvEmpty;
    private final List<OfflineFile> mFiles = new ArrayList<>();
    private final RecyclerView.Adapter<FileViewHolder> mAdapter = new RecyclerView.Adapter<FileViewHolder>() {
        @Override
        public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_linear_folder_file, parent, false);
            FileViewHolder holder = new FileViewHolder(view, R.layout.list_item_linear_folder_file,
                    OfflineFilesFragment.this, mThemeManager, true);
            view.setOnClickListener(v -> {
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    presenter.fileClicked(mFiles.get(holder.getAdapterPosition()));
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(FileViewHolder holder, int position) {
            holder.bindTo(mFiles.get(position), false, 0);
        }

        @Override
        public int getItemCount() {
            return mFiles.size();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusOfflineFilesComponent(new OfflineFilesModule())
                .inject(this);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline_files, container, false);
        mTvEmpty = view.findViewById(R.id.tv_offline_files_empty);
        mTvEmpty.setText(getLocalisedString(R.string.offline_files_empty));
        RecyclerView recyclerView = view.findViewById(R.id.rv_offline_files);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);
        ((BaseActivity) getActivity()).setActionBarTitle(getLocalisedString(R.string.offline_files_title));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.loadFiles();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showFiles(List<OfflineFile> files) {
        mFiles.clear();
        mFiles.addAll(files);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyState(boolean isEmpty) {
        mTvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showRemoveDialog(String message) {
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
            presenter.removeConfirmed();
        }
    }

    @Override
    public void onFileClick(BaseFileItem item, int position, View itemView) {
        presenter.fileClicked((OfflineFile) item);
    }

    @Override
    public void onFileLongClick(BaseFileItem item, int position, View itemView) {
        presenter.fileClicked((OfflineFile) item);
    }

    @Override
    public void onFileMoreActionsClick(BaseFileItem item, int position) {
        presenter.removeClicked((OfflineFile) item);
    }

    @Override
    public Context context() {
        return getActivity();
    }

    @Override
    public void showLoading(boolean userCanSee) {
        ProgressManager.show(getActivity());
    }

    @Override
    public void hideLoading(boolean userCanSee) {
        ProgressManager.dismiss();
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
