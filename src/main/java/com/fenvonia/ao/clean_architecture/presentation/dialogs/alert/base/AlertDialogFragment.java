package com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.utils.ThemeManager;

/**
 * Alert dialog built from argument keys. Button clicks and cancels go to the target fragment
 * through onActivityResult, and the dialog is then dismissed. RESULT_OK (1) and RESULT_CANCELED
 * (2) are this class's own codes, not Activity.RESULT_OK (-1) or Activity.RESULT_CANCELED (0).
 */
public class AlertDialogFragment extends AppCompatDialogFragment {

    public static final String TAG = AlertDialogFragment.class.getSimpleName();

    /**
     * Result code passed when the positive button is clicked.
     */
    public static final int RESULT_OK = 1;

    /**
     * Result code passed when the negative button is clicked or the dialog is canceled.
     */
    public static final int RESULT_CANCELED = 2;

    /**
     * Title string of the alert dialog.
     */
    protected String mTitle;

    /**
     * Message string of the alert dialog.
     */
    protected String mMessage;

    /**
     * Positive button message string of the alert dialog.
     */
    protected String mPositiveMessage;

    /**
     * Negative button message string of the alert dialog.
     */
    protected String mNegativeMessage;

    /**
     * Layout resource if provided, -1 by default.
     */
    protected int mViewLayoutId = -1;

    /**
     * True if the dialog can be canceled by clicking outside of the dialog's
     * area, true unless the arguments say otherwise.
     */
    protected boolean isCanceledOnTouchOutside;

    private boolean isViewCreated;

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Content is read again from the arguments each time the dialog is created, so a recreated
        // dialog shows the same content. Arguments must be set before the dialog is shown.
        initContentComponents(getArguments());
        Dialog dialog = createDialog();
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        return dialog;
    }

    /**
     * Initiates properties that hold this dialog content from arguments.
     *
     * @param arguments which holds dialog content.
     */
    public void initContentComponents(@NonNull Bundle arguments) {
        mTitle = arguments.getString("ARG_TITLE");
        mMessage = arguments.getString("ARG_MESSAGE");
        mPositiveMessage = arguments.getString("ARG_POSITIVE_BUTTON_MESSAGE");
        mNegativeMessage = arguments.getString("ARG_NEGATIVE_BUTTON_MESSAGE");
        // With no ARG_LAYOUT_ID, this is 0.
        mViewLayoutId = arguments.getInt("ARG_LAYOUT_ID", 0);

        isCanceledOnTouchOutside = arguments.getBoolean("ARG_CANCELED_ON_TOUCH_OUTSIDE",
                true);
        // Clears the flag so that onStart sets up the views of this new dialog.
        isViewCreated = false;
    }

    /**
     * Builds the dialog on initial creation.
     *
     * @return The Dialog to be shown with the initial content.
     */
    @NonNull
    private Dialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (mTitle != null) {
            builder.setTitle(mTitle);
        }

        if (mMessage != null) {
            builder.setMessage(mMessage);
        }

        if (mViewLayoutId != -1) {
            builder.setView(mViewLayoutId);
        }

        if (mPositiveMessage != null) {
            builder.setPositiveButton(mPositiveMessage, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. Subclasses
                    // build the returned data from it.
                    returnResult(createButtonClickedResult(which), RESULT_OK);
                }
            });
        }

        if (mNegativeMessage != null) {
            builder.setNegativeButton(mNegativeMessage, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    returnResult(createButtonClickedResult(which), RESULT_CANCELED);
                }
            });
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the fragment becomes visible. The flag limits view setup
        // (listeners, typefaces) to once per view, so listeners are not added twice.
        if (!isViewCreated) {
            isViewCreated = true;
            // Runs after super.onStart, which shows the dialog, so the content views and buttons
            // can be found.
            initDialogViews();
        }
    }

    private void initDialogViews() {
        AlertDialog dialog = (AlertDialog) getDialog();
        ThemeManager themeManager = ((AOApplication) getActivity().getApplication())
                .getThemeManager();
        // Subclass view hooks run only when a layout id other than 0 was supplied.
        if (mViewLayoutId != 0) {
            onDialogViewCreated(dialog, themeManager);
        }

        TextView alertTitle = (TextView) dialog.findViewById(R.id.alertTitle);
        if (alertTitle != null) {
            alertTitle.setTypeface(AOApplication.getHelveticaBoldTypeface(getContext()));
        }

        TextView alertMessage = (TextView) dialog.findViewById(android.R.id.message);
        if (alertMessage != null) {
            alertMessage.setTypeface(AOApplication.getHelveticaRegularTypeface(getContext()));
        }

        // Styles only the buttons that createDialog added.
        if (mPositiveMessage != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeManager.getColor());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(AOApplication.getHelveticaBoldTypeface(getContext()));
        }

        if (mNegativeMessage != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeManager.getColor());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(AOApplication.getHelveticaBoldTypeface(getContext()));
        }
    }

    /**
     * Called when custom content of the dialog is created.
     * It provides currently shown dialog to make it possible to manage
     * the content of the dialog and set appropriate listeners.
     *
     * @param dialog the dialog that holds provided view.
     */
    protected void onDialogViewCreated(@NonNull AlertDialog dialog, @NonNull ThemeManager themeManager) {
        findViews(dialog);
        setListeners();
    }

    /**
     * Finds and stores view resources.
     *
     * @param dialog the dialog that holds shown views.
     */
    protected void findViews(@NonNull AlertDialog dialog) {
    }

    /**
     * Sets listeners for views that are shown on dialog.
     */
    protected void setListeners() {
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // A recreated view must be set up again in the next onStart.
        isViewCreated = false;
    }

    @Override public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press or an outside touch reports RESULT_CANCELED with null data.
        returnResult(null, RESULT_CANCELED);
    }

    /**
     * Returns result to the calling fragment.
     *
     * @param data intent that holds extra values meant for returning.
     * @param resultCode activity result code
     */
    protected final void returnResult(@Nullable Intent data, int resultCode) {
        // With no target fragment, the result is dropped but the dialog is still dismissed.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, data);
        }
        dismiss();
    }

    /**
     * Called when any button of current dialog is clicked.
     *
     * @param which button which is pressed
     * @return intent to return back
     */
    protected Intent createButtonClickedResult(int which) {
        // By default, button clicks return null data.
        return null;
    }
}
