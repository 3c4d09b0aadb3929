package com.fenvonia.ao.clean_architecture.presentation.dialogs.old.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.utils.ThemeManager;

/**
 * Base for the alert dialogs. Subclasses fill the protected fields before onCreateDialog runs, and
 * a null field leaves out its title, message, view or button.
 */
public abstract class BaseAlertDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnShowListener {
    protected String mTitle;

    protected String mMessage;

    protected String mPositiveMessage;

    protected String mNegativeMessage;

    protected boolean isHtmlMessage;

    protected View mView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (mTitle != null) {
            builder.setTitle(mTitle);
        }

        if (mMessage != null) {
            if (isHtmlMessage) {
                // The two-argument Html.fromHtml exists only from API 24, so older devices use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setMessage(Html.fromHtml(mMessage, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    builder.setMessage(Html.fromHtml(mMessage));
                }
            } else {
                builder.setMessage(mMessage);
            }
        }

        if (mView != null) {
            builder.setView(mView);
        }

        // Add action buttons
        if (mPositiveMessage != null) {
            builder.setPositiveButton(mPositiveMessage,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            returnResultToTargetFragment(true);
                        }
                    });
        }

        if (mNegativeMessage != null) {
            builder.setNegativeButton(mNegativeMessage,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            returnResultToTargetFragment(false);
                        }
                    });
        }

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set here rather than in onCreateDialog's builder because getDialog() returns the dialog
        // only once onCreateDialog has run.
        getDialog().setOnShowListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onShow(final DialogInterface dialog) {

        // Themed in onShow because an AlertDialog's buttons exist only once it is shown. The
        // activity's application must be an AOApplication, or the cast fails.
        ThemeManager themeManager = ((AOApplication)getActivity().getApplication()).getThemeManager();
        AlertDialog alertDialog = (AlertDialog) dialog;
        applyTheme(alertDialog, themeManager);
    }

    protected void applyTheme(AlertDialog dialog, ThemeManager themeManager) {

        // Each button is coloured only when its label was set, because getButton returns null for
        // a button that was never added.
        if (mPositiveMessage != null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeManager.getColor());
        }

        if (mNegativeMessage != null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(themeManager.getColor());
        }
    }

    /**
     * Called only from the button clicks: true for positive and false for negative. Closing with
     * back or an outside tap does not call it.
     */
    protected abstract void returnResultToTargetFragment(boolean confirmed);

}
