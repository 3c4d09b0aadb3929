/*
 * Single-line text input dialog that reuses the base alert's argument parsing, button wiring and
 * result delivery, and adds a presenter that checks the text as it is typed. The base's
 * onCreateDialog reads the extra arguments through initContentComponents, and the presenter is
 * attached in onActivityCreated. When the base's onStart sees a custom layout, it calls
 * onDialogViewCreated, which finds the EditText, registers this class as its TextWatcher and then
 * fills in any initial text. Each edit goes to one of three presenter checks, chosen by the
 * cause-appearance argument, and the positive button returns the entered text to the target
 * fragment.
 */
package com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.input;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.utils.ThemeManager;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class InputDialog extends AlertDialogFragment implements InputView, TextWatcher {
    
    public static final String TAG = InputDialog.class.getSimpleName();

    /**
     * Entered text goes through the default check.
     */
    public static final int DEFAULT = 0;

    /**
     * Entered text is checked as a new file name.
     */
    public static final int RENAME_FILE = 1;

    /**
     * Entered text is checked as a new folder name.
     */
    public static final int CREATE_FOLDER = 2;

    @IntDef({DEFAULT, RENAME_FILE, CREATE_FOLDER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CauseAppearance { }

    /**
     * Created and attached in onActivityCreated and detached in onDestroyView; the lifecycle runs
     * onActivityCreated before onStart, so it exists by the time onDialogViewCreated uses it.
     */
    private InputDialogPresenter mPresenter;

    // Selects which check the entered text goes through
    private int mCauseAppearance;

    /**
     * Initial text for the field; null leaves the field empty.
     */
    private String mEditMessage;

    private EditText mEtEdit;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter = new InputDialogPresenter();
        mPresenter.attachView(this);
    }

    @Override
    public void initContentComponents(@NonNull Bundle arguments) {
        // Runs from the base's onCreateDialog; a missing ARG_CAUSE_APPEARANCE reads as 0, which is
        // DEFAULT.
        super.initContentComponents(arguments);

        //noinspection ResourceType
        mCauseAppearance = getArguments().getInt("ARG_CAUSE_APPEARANCE");
        mEditMessage = getArguments().getString("ARG_EDIT_MESSAGE");
    }

    @Override protected void onDialogViewCreated(@NonNull AlertDialog dialog, @NonNull ThemeManager themeManager) {
        super.onDialogViewCreated(dialog, themeManager);
        // super has already run findViews and setListeners, so mEtEdit is set and watched here;
        // setting the text afterwards fires afterTextChanged, so the prefilled text is checked
        // too.
        mPresenter.dialogCreated();

        if (mEditMessage != null) {
            mEtEdit.setText(mEditMessage);
        }
    }

    @Override protected void findViews(@NonNull AlertDialog dialog) {
        mEtEdit = (EditText) dialog.findViewById(R.id.et_edit_label);
    }

    @Override protected void setListeners() {
        mEtEdit.addTextChangedListener(this);
    }

    @Override public void onResume() {
        super.onResume();

        // Show the keyboard and request a focus for editing text
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mEtEdit.requestFocus();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        mPresenter.detachView();
    }

    /**
     * Only the positive button carries the text under ARG_EDIT_MESSAGE; the negative button gets
     * an empty Intent, and a cancel through the base's onCancel passes null instead.
     */
    @Override protected Intent createButtonClickedResult(int which) {
        Intent intent = new Intent();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            intent.putExtra("ARG_EDIT_MESSAGE", mEtEdit.getText().toString());
        }
        return intent;
    }

    @Override public void enablePositiveButton(boolean enabled) {
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enabled);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A cause value outside the three constants runs no check.
        switch (mCauseAppearance) {
            case DEFAULT:
                mPresenter.checkDefaultEditAllowed(s.toString());
                break;
            case RENAME_FILE:
                mPresenter.checkFileRenameAllowed(s.toString());
                break;
            case CREATE_FOLDER:
                mPresenter.checkCreateFolderAllowed(s.toString());
                break;
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
