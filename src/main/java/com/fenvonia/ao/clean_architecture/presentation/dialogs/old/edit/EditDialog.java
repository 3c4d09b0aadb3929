package com.fenvonia.ao.clean_architecture.presentation.dialogs.old.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.IntDef;
import androidx.appcompat.app.AlertDialog;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.old.base.BaseAlertDialogFragment;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.ActivityUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Single-field text dialog. The result reaches the target fragment through onActivityResult, keyed
 * by the ARG constants below.
 */
public class EditDialog extends BaseAlertDialogFragment implements EditView {

    public static final String TAG = "EditDialog";

    private static final String ARG_DIALOG_CAUSE_APPEARANCE = "ARG_DIALOG_CAUSE_APPEARANCE";
    private static final String ARG_DIALOG_TITLE = "ARG_DIALOG_TITLE";
    private static final String ARG_POSITIVE_BUTTON_MESSAGE = "ARG_POSITIVE_BUTTON_MESSAGE";
    private static final String ARG_DIALOG_EDIT_MESSAGE = "ARG_DIALOG_EDIT_MESSAGE";

    private static final String ARG_CONFIRMED_ACTION_DIALOG_SELECTION = "ARG_CONFIRMED_ACTION_DIALOG_SELECTION";
    private static final String ARG_DIALOG_OLD_MESSAGE = "ARG_DIALOG_OLD_MESSAGE";

    public static final int DEFAULT = 1;
    public static final int RENAME_FILE = 2;
    public static final int CREATE_FOLDER = 3;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DEFAULT, RENAME_FILE, CREATE_FOLDER})
    public @interface CauseAppearance {

    }

    private EditText mEtEdit;

    private String mEditMessage;

    //flag for causing what appearance has current alert dialog
    private int mCauseAppearance;

    private EditDialogPresenter mPresenter;

    /**
     * The cause picks the validation rule. message must be non-null because its length sets the
     * cursor. A target fragment that is a BaseFragment must be set before the dialog is created.
     */
    public static EditDialog newInstance(@CauseAppearance int causeAppearance, String title, String confirmMessage, String message) {

        EditDialog dialog = new EditDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_DIALOG_CAUSE_APPEARANCE, causeAppearance);
        args.putString(ARG_DIALOG_TITLE, title);
        args.putString(ARG_POSITIVE_BUTTON_MESSAGE, confirmMessage);
        args.putString(ARG_DIALOG_EDIT_MESSAGE, message);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPresenter = new EditDialogPresenter();
        mPresenter.attachView(this);

        // init view
        getData();
        // Inflated in onCreate, before onCreateDialog reads mView, so the base class adds it to
        // the builder.
        mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit, null);
        findViews(mView);
        populateEditView();
    }

    private void getData() {
        mTitle = getArguments().getString(ARG_DIALOG_TITLE);
        mEditMessage = getArguments().getString(ARG_DIALOG_EDIT_MESSAGE);
        mCauseAppearance = getArguments().getInt(ARG_DIALOG_CAUSE_APPEARANCE);
        mPositiveMessage = getArguments().getString(ARG_POSITIVE_BUTTON_MESSAGE);
        // The cancel label comes from the target fragment, so a missing or non-BaseFragment target
        // fails here.
        mNegativeMessage = ((BaseFragment) getTargetFragment()).getLocalisedString(R.string.misc_cancel);
    }

    private void findViews(View view) {
        mEtEdit = view.findViewById(R.id.et_edit_label);
    }

    private void populateEditView() {


        if (mCauseAppearance == RENAME_FILE) {
            // Only renames are capped, at 150 characters. Other causes have no length limit.
            mEtEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
        }

        mEtEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An unknown cause skips validation, leaving the positive button's state
                // unchanged.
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
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // set the initial text and place the cursor after it
        Handler handler = new Handler(Looper.myLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mEtEdit.setText(mEditMessage);
                mEtEdit.setSelection(mEditMessage.length());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the keyboard together with the dialog so the field can be typed into at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mEtEdit.requestFocus();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard when the dialog leaves the screen, so it does not stay open over the
        // activity.
        ActivityUtils.hideKeyboard(getActivity());
    }

    @Override
    protected void returnResultToTargetFragment(boolean confirmed) {
        Intent intent = new Intent();
        intent.putExtra(ARG_CONFIRMED_ACTION_DIALOG_SELECTION, confirmed);
        // On cancel only the flag is sent, with RESULT_CANCELED. On confirm the old and new text
        // are added, for example "a.txt" and "b.txt", with RESULT_OK.
        int resultCode = Activity.RESULT_CANCELED;

        if (confirmed) {
            intent.putExtra(ARG_DIALOG_OLD_MESSAGE, mEditMessage);
            intent.putExtra(ARG_DIALOG_EDIT_MESSAGE, mEtEdit.getText().toString());
            resultCode = Activity.RESULT_OK;
        }

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
        // After this the presenter holds no view, so any further check call would have no view to
        // update.
        mPresenter.detachView();
    }

    @Override
    public void enablePositiveButton(boolean enable) {
        AlertDialog dialog = (AlertDialog) getDialog();
        // Valid only while the dialog is shown, because getButton returns null before that.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enable);
    }
}
