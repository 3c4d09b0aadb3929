/*
 * Screen that shows the name of the file being versioned, takes a note, and hands both buttons to
 * the presenter. onCreate injects dependencies and attaches the presenter before any view exists.
 * onViewCreated passes the arguments only after the views the presenter writes to are found. On
 * success the activity finishes with the new version's file id, and onDestroy detaches the
 * presenter.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault_versioned.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.vault_versioned.VaultVersionedCreateModule;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;

import javax.inject.Inject;

/**
 * Creates the new version of a vault file from a device file (ARG_VAULT_VERSIONED_CREATE_ARGUMENTS),
 * with an optional note. RESULT_OK carries the file's id as ARG_FILE_ID.
 */
public class VaultVersionedCreateFragment extends BaseFragment implements VaultVersionedCreateView {

    /**
     * Filled by the component built in onCreate; it is null before that.
     */
    @Inject
    VaultVersionedCreatePresenter presenter;

    private TextView mTvFileName;
    private EditText mEtNote;
    private Button mBtnCreate;
    private Button mBtnCancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusVaultVersionedCreateComponent(new VaultVersionedCreateModule())
                .inject(this);
        // Attached here, not in onCreateView, so the presenter has this view from creation through
        // onDestroy.
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vault_versioned_create, container, false);
        mTvFileName = view.findViewById(R.id.tv_versioned_file_name);
        mEtNote = view.findViewById(R.id.et_versioned_note);
        mBtnCreate = view.findViewById(R.id.btn_versioned_create);
        mBtnCancel = view.findViewById(R.id.btn_versioned_cancel);
        mEtNote.setHint(getLocalisedString(R.string.vault_versioned_note_hint));
        mBtnCreate.setText(getLocalisedString(R.string.misc_create));
        mBtnCancel.setText(getLocalisedString(R.string.misc_cancel));
        // The raw note text is passed; the presenter trims it and turns a blank note into no note.
        mBtnCreate.setOnClickListener(v -> presenter.createClicked(mEtNote.getText().toString()));
        mBtnCancel.setOnClickListener(v -> presenter.cancelClicked());
        ((BaseActivity) getActivity()).setActionBarTitle(getLocalisedString(R.string.vault_versioned_create_title));
        // Null is passed because this applyTheme ignores its argument and reads colors from
        // mThemeManager. It must run after the buttons are found.
        applyTheme(null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read here, after onCreateView, because the presenter immediately calls showFileName,
        // which needs mTvFileName.
        presenter.viewCreated(getArguments().getParcelable("ARG_VAULT_VERSIONED_CREATE_ARGUMENTS"));
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
        mThemeManager.applyThemeRoundedBtns(mBtnCreate);
        mBtnCancel.setTextColor(mThemeManager.getColor());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void showFileName(String fileName) {
        mTvFileName.setText(fileName);
    }

    @Override
    public void versionCreated(String fileId) {
        // The id goes back to the activity that started this screen, and finish closes the screen
        // right after.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("ARG_FILE_ID", fileId));
        getActivity().finish();
    }
}
