/*
 * Editor for a memo's subject, plain text body and attachment previews, driven by
 * CreatedMemoPresenter. onViewCreated passes the presenter the ARG_MEMO memo and any shared text
 * and files. The attach button opens a dialog under request code 33, and its choice starts a
 * capture or picker. Each later result is turned into FileInfo items for presenter.filesSelected.
 * Save sends the subject and body text, and the presenter controls whether Save is enabled through
 * setSaveEnabled.
 */
package com.fenvonia.ao.clean_architecture.presentation.memo.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.memo.MemoModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet.AttachItemDialog;
import com.fenvonia.ao.clean_architecture.presentation.file.upload.CompatibilityBaseUploadFragment;
import com.fenvonia.ao.clean_architecture.presentation.memo.entities.Memo;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.io.models.ShareContent;
import com.fenvonia.ao.io.models.converse.RecordVoiceMessageInfo;
import com.fenvonia.ao.io.models.vault.FileInfo;
import com.fenvonia.ao.ui.ActionActivity;
import com.fenvonia.ao.ui.adapters.PreviewAdapter;
import com.fenvonia.ao.ui.fragments.RecordVoiceFragment;
import com.fenvonia.ao.ui.views.HorizontalListView;
import com.fenvonia.ao.utils.IOUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A memo's subject, text and attachments (ARG_MEMO to open one); saved from the menu. Also opened
 * by ShareActivity with ARG_SHARED_OBJECT.
 */
public class CreateMemoFragment extends CompatibilityBaseUploadFragment implements CreateMemoView {

    @Inject
    CreatedMemoPresenter presenter;

    private EditText etSubject;
    private EditText etBody;
    private HorizontalListView hlvAttachments;
    private PreviewAdapter previewAdapter;
    private MenuItem miSave;
    /**
     * Remembers the requested state because the presenter may call setSaveEnabled before the menu
     * exists; onCreateOptionsMenu applies it.
     */
    private boolean saveEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusMemoComponent(new MemoModule(false, null))
                .inject(this);
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_memo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etSubject = view.findViewById(R.id.et_memo_subject);
        etBody = view.findViewById(R.id.et_memo_body);
        hlvAttachments = view.findViewById(R.id.hlv_memo_attachments);
        previewAdapter = new PreviewAdapter(getActivity());
        hlvAttachments.setAdapter(previewAdapter);
        view.findViewById(R.id.ib_memo_attachment).setOnClickListener(v -> {
            AttachItemDialog dialog = new AttachItemDialog();
            // Request code 33 sends the dialog's choice back to onActivityResult.
            dialog.setTargetFragment(this, 33);
            dialog.show(getParentFragmentManager(), dialog.getClass().getSimpleName());
        });
        setHasOptionsMenu(true);
        setCustomActionBarTitle(getString(R.string.n_memo));

        // With no arguments an empty Bundle is used, so both lookups below return null instead of
        // throwing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ShareContent share = (ShareContent) args.getSerializable("ARG_SHARED_OBJECT");
        // The shared file list is copied; when nothing was shared, both the text and the file
        // arguments are null.
        presenter.viewCreated((Memo) args.getSerializable("ARG_MEMO"), share != null ? share.getMessage() : null,
                share != null && share.getFiles() != null ? new ArrayList<>(share.getFiles()) : null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_create_memo, menu);
        miSave = menu.findItem(R.id.menu_save_memo);
        miSave.setEnabled(saveEnabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save_memo) {
            presenter.saveClicked(etSubject.getText().toString(), etBody.getText().toString());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** 33 the attach dialog; then 1 photo, 2 video, 3 files, 4 voice message. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result returns before filesSelected, so the presenter hears
        // nothing.
        if (resultCode != Activity.RESULT_OK) return;
        List<FileInfo> files = new ArrayList<>();
        switch (requestCode) {
            case 33:
                // Button 2 uploads a file, 3 records video, 5 takes a picture and 4 records voice;
                // 0 or any other value starts nothing.
                int button = data.getIntExtra("ARG_VAULT_DIALOG_BUTTON", 0);
                if (button == 2) sendUploadNewFileIntent();
                else if (button == 3) sendRecordVideoIntent();
                else if (button == 5) sendTakePictureIntent();
                else if (button == 4) startActivityForResult(new Intent(getActivity(), ActionActivity.class)
                        .putExtra("ACTION_CLASS_NAME", RecordVoiceFragment.class.getName()), 4);
                return;
            case 1:
                // Uses the inherited mUploadingFileUri for the captured photo; when it is null, no
                // file is added.
                if (mUploadingFileUri != null) files.add(FileInfo.from(new File(mUploadingFileUri.getPath())));
                break;
            case 2:
                // With no data URI, or when no path is found for it, no video is added.
                String videoPath = data.getData() == null ? null : IOUtils.getVideoPath(data.getData(), getActivity().getContentResolver());
                if (videoPath != null) files.add(FileInfo.from(new File(videoPath)));
                break;
            case 3:
                List<String> paths = IOUtils.getMultiplePaths(getActivity(), data);
                // Unsupported paths are removed from the list itself before the rest are parsed.
                removeUnsupportedPaths(paths);
                files.addAll(parseFilePaths(paths));
                break;
            case 4:
                RecordVoiceMessageInfo.RecordMsgItem record = (RecordVoiceMessageInfo.RecordMsgItem) data.getSerializableExtra("ARG_DATA");
                // The recorded item is checked for a null object and a null path before a file is
                // built from it.
                if (record != null && record.path != null) files.add(FileInfo.from(new File(record.path)));
                break;
        }
        // This also runs for other request codes that return RESULT_OK, passing an empty list.
        presenter.filesSelected(files);
    }

    @Override
    public void showMemo(String subject, String html) {
        etSubject.setText(subject);
        // The stored HTML is reduced to trimmed plain text, so any formatting is lost once the
        // memo is saved from this field; null gives an empty body.
        etBody.setText(html == null ? "" : Html.fromHtml(html).toString().trim());
    }

    @Override
    public void showAttachments(List<FileInfo> files) {
        // Replaces the adapter's files starting at index 0 with the given list.
        previewAdapter.replaceFiles(0, files);
        // The strip is hidden when there are no attachments.
        hlvAttachments.setVisibility(files.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setSaveEnabled(boolean enabled) {
        saveEnabled = enabled;
        // Before the menu has been inflated, only the field is updated.
        if (miSave != null) miSave.setEnabled(enabled);
    }

    @Override
    public void showSubscriptionLimitDialog() {
        showErrorWithoutAction(R.string.subscription_account_sl_exceeded);
    }

    @Override
    public void applyTheme(GetCompanyThemeResult result) {
    }

    @Override
    public boolean isSupportingInternetStateBar() {
        return true;
    }
}
