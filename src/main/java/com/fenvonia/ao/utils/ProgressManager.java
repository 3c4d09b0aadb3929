package com.fenvonia.ao.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.progress.FileUploadDialog;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.progress.LoadMediaStreamUrlDialog;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.progress.ProcessingProgressDialog;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.progress.SimpleProgressDialog;

import java.lang.ref.WeakReference;

/**
 * The dialog manager class to show the main progress dialog
 * A single reusable dialog is kept for all progress types
 */
public class ProgressManager {

    /** the log cat tag to use */
    private static final String TAG = ProgressManager.class.getSimpleName();

    /** the weak reference of progress dialog */
    private static WeakReference<ProcessingProgressDialog> sProgressDialog;

    /** whether the dialog has been added/shown */
    private static boolean sIsAdded = false;

    /**
     * Private constructor
     */
    private ProgressManager(){
    }

    /**
     * Show simple processing progress dialog
     */
    public static ProcessingProgressDialog show(Activity activity, String context){
        // While a dialog is marked as added, every show call skips showing and returns the held
        // dialog as it is, whatever its type. The new text or arguments are then ignored.
        if(!sIsAdded) {
            // A new dialog is built only when none is held, the held one is another type, or its
            // Dialog is null. Otherwise the same instance is shown again with the arguments it was
            // created with.
            if(sProgressDialog == null
                    || !(sProgressDialog.get() instanceof SimpleProgressDialog)
                    || sProgressDialog.get().getDialog() == null) {
                Bundle args = new Bundle();
                args.putString("PROGRESS_TEXT", context);
                SimpleProgressDialog simpleProgressDialog = new SimpleProgressDialog();
                simpleProgressDialog.setArguments(args);
                sProgressDialog = new WeakReference<ProcessingProgressDialog>(simpleProgressDialog);
                sIsAdded = false;
            }
            // The activity must be an AppCompatActivity because of this cast.
            sProgressDialog.get().show(((AppCompatActivity)activity).getSupportFragmentManager(), TAG);
            // The flag stays set until dismiss() runs its posted message or reset() is called.
            sIsAdded = true;
        }
        return sProgressDialog.get();
    }

    /**
     * Show simple progress loading progress
     */
    public static ProcessingProgressDialog show(Activity activity){
        String processingMsg = ((AOApplication)activity.getApplicationContext()).getLocalisedString(R.string.n_processing_progress_message);
        return ProgressManager.show(activity, processingMsg);
    }

    /**
     * Show file upload dialog
     * @param context the context to use
     * @param firstFileName the first file name which will be shown in body content
     * @param fileCount the number of file to upload
     * @return the file upload dialog
     */
    public static FileUploadDialog showFileUploadDialog(Context context, String firstFileName, int fileCount) {
        if(!sIsAdded) {
            if(sProgressDialog == null
                    || !(sProgressDialog.get() instanceof FileUploadDialog)
                    || sProgressDialog.get().getDialog() == null) {
                Bundle args = new Bundle();
                args.putInt("ARG_FILE_UPLOAD_COUNT", fileCount);
                args.putString("ARG_FILE_UPLOAD_FIRST_FILENAME", firstFileName);
                
                FileUploadDialog fileUploadDialog = new FileUploadDialog();
                fileUploadDialog.setArguments(args);
                sProgressDialog = new WeakReference<ProcessingProgressDialog>(fileUploadDialog);
                sIsAdded = false;
            }
            // The context must be a FragmentActivity because of this cast.
            sProgressDialog.get().show(((FragmentActivity)context).getSupportFragmentManager(), TAG);
            sIsAdded = true;
        }
        return (FileUploadDialog)sProgressDialog.get();
    }

    /**
     * Update current file upload progress dialog
     * @param progressImagePercentageResId the progress value to use
     */
    public static void updateFileUploadDialogProgress(int progressImagePercentageResId) {
        // This does nothing unless a file upload dialog is added and its Dialog is visible.
        if(isFileUploadDialogShowing()) {
            ((FileUploadDialog)sProgressDialog.get()).updateProgress(progressImagePercentageResId);
        }
    }

    /**
     * Set file upload dialog content
     * @param fileName the file name
     * @param fileCount the number of files
     */
    public static void updateFileUploadDialogContent(String fileName, int fileCount) {
        if(isFileUploadDialogShowing()) {
            ((FileUploadDialog)sProgressDialog.get()).updateContent(fileName, fileCount);
        }
    }

    /**
     * Show media stream progress dialog
     * @param title the dialog title
     * @param message the dialog message
     * @param fileType the file type
     * @param estimatedLoadUrlTime the estimated load url time
     */
    public static LoadMediaStreamUrlDialog showLoadMediaStreamUrlDialog(Context context, String title, String message, String fileType, int estimatedLoadUrlTime) {
        if(!sIsAdded) {
            if(sProgressDialog == null
                    || !(sProgressDialog.get() instanceof LoadMediaStreamUrlDialog)
                    || sProgressDialog.get().getDialog() == null) {

                Bundle args = new Bundle();
                args.putString("ARG_TITLE", title);
                args.putString("ARG_MESSAGE", message);
                args.putInt("ARG_ESTIMATED_LOAD_URL_TIME", estimatedLoadUrlTime);
                args.putString("ARG_FILE_TYPE", fileType);

                LoadMediaStreamUrlDialog loadMediaStreamUrlDialog = new LoadMediaStreamUrlDialog();
                loadMediaStreamUrlDialog.setArguments(args);
                sProgressDialog = new WeakReference<ProcessingProgressDialog>(loadMediaStreamUrlDialog);
            }
            sProgressDialog.get().show(((FragmentActivity)context).getSupportFragmentManager(), TAG);
            sIsAdded = true;
        }
        return (LoadMediaStreamUrlDialog)sProgressDialog.get();
    }

    /**
     * Dismiss progress dialog
     */
    public static void dismiss(){
        // The no-argument Handler binds to the calling thread's Looper, so dismiss() must be
        // called from a thread that has one. The dismissal runs later, and until then sIsAdded
        // stays true, so show calls made in between are skipped.
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A shown fragment is dismissed even before it has created its Dialog.
                if(sProgressDialog != null && sProgressDialog.get() != null
                        && (sIsAdded || sProgressDialog.get().getDialog() != null)) {
                    // Allowing state loss lets dismissal go ahead after the activity has saved its
                    // state, where a plain dismiss would throw. A fragment already torn down with
                    // its activity has no manager left to dismiss it.
                    if(sProgressDialog.get().getFragmentManager() != null) {
                        sProgressDialog.get().dismissAllowingStateLoss();
                    }
                    sIsAdded = false;
                }
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Check if the file upload dialog is showing or not
     * @return yes if showing, no otherwise
     */
    public static boolean isFileUploadDialogShowing() {
        boolean isShowing = false;
        // This needs both the added flag and a visible Dialog of the upload type; the flag alone
        // is not enough.
        if(sIsAdded && sProgressDialog != null && sProgressDialog.get() instanceof FileUploadDialog) {
            Dialog dialog = sProgressDialog.get().getDialog();
            isShowing = dialog != null && dialog.isShowing();
        }
        return isShowing;
    }

    /**
     * Check if the load media stream dialog is showing or not
     * @return yes if showing, no otherwise
     */
    public static boolean isLoadMediaStreamUrlDialogShowing() {
        boolean isShowing = false;
        if(sIsAdded && sProgressDialog != null && sProgressDialog.get() instanceof LoadMediaStreamUrlDialog) {
            Dialog dialog = sProgressDialog.get().getDialog();
            isShowing = dialog != null && dialog.isShowing();
        }
        return isShowing;
    }

    /**
     * Check if the progress dialog is showing
     * @return the flag to notify us back if the progress dialog showing or not
     */
    public static boolean isProgressDialogShowing() {
        boolean isShowing = false;
        if(sIsAdded && sProgressDialog != null && sProgressDialog.get() != null && sProgressDialog.get().getDialog() != null) {
            Dialog dialog = sProgressDialog.get().getDialog();
            isShowing = dialog != null && dialog.isShowing();
        }
        return isShowing;
    }

    /**
     * Reset the isAdded with false
     */
    public static void reset() {
        // This clears the flag without dismissing anything, so the next show call will show a
        // dialog again.
        sIsAdded = false;
    }
}
