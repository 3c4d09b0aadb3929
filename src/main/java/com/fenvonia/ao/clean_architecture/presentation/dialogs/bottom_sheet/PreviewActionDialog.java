/*
 * Bottom-sheet menu of file actions for a preview, shown in one of two variants, that reports the
 * tapped action to its target fragment. newInstance stores the variant in the arguments and
 * onCreate reads it back. onViewCreated then finds the five action items, registers this class as
 * their click listener and hides the items that the variant does not offer. A click maps the
 * item's view id to an action code and sends it with RESULT_OK, while a dismissal without a click
 * sends RESULT_CANCELED carrying the variant instead. The isActionSelected flag links the two
 * paths so that a click delivers only one result.
 */
package com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet.base.BaseBottomSheetDialogFragment;
import com.fenvonia.ao.ui.views.BottomSheetDialogItem;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PreviewActionDialog extends BaseBottomSheetDialogFragment implements View.OnClickListener {

    private static final String TAG = PreviewActionDialog.class.getSimpleName();
    public static final int ACTION_EMAIL_PREVIEW = 1;
    public static final int ACTION_EMAIL_FORWARD_PREVIEW = 2;

    @IntDef({ACTION_EMAIL_PREVIEW, ACTION_EMAIL_FORWARD_PREVIEW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CauseAppearance {}

    /**
     * Action codes sent back under ARG_PREVIEW_DIALOG_BUTTON; UNDEFINED is what a click on a view
     * matching none of the five ids sends.
     */
    public static final int UNDEFINED = 1000;
    public static final int DELETE = 1001;
    public static final int OPEN_PREVIEW = 1002;
    public static final int DOWNLOAD = 1003;
    public static final int MOVE_TO_VAULT = 1004;
    public static final int REMOVE = 1005;

    @IntDef({DELETE, OPEN_PREVIEW, DOWNLOAD, MOVE_TO_VAULT, REMOVE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {}

    /**
     * One of the CauseAppearance values, read in onCreate; it chooses which items are visible and
     * is echoed back on cancel.
     */
    private int causeAppearance;
    /**
     * Set by onClick before it dismisses, so the onDismiss that follows sends no second result.
     */
    private boolean isActionSelected;

    private BottomSheetDialogItem mBsdiDelete;
    private BottomSheetDialogItem mBsdiOpenPreview;
    private BottomSheetDialogItem mBsdiDownload;
    private BottomSheetDialogItem mBsdiMoveToVault;
    private BottomSheetDialogItem mBsdiRemove;

    public PreviewActionDialog() {
        // Default empty constructor
    }

    /**
     * The variant travels in the arguments bundle, so it is available again when the fragment is
     * recreated.
     */
    public static PreviewActionDialog newInstance(@CauseAppearance int causeAppearance) {
        PreviewActionDialog fragment = new PreviewActionDialog();
        Bundle args = new Bundle();
        args.putInt("ARG_DIALOG_CAUSE_APPEARANCE", causeAppearance);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // A missing argument reads as 0, which matches neither variant, so displayButtons then
        // leaves every item as the layout inflated it.
        super.onCreate(savedInstanceState);
        //noinspection ResourceType
        causeAppearance = getArguments().getInt("ARG_DIALOG_CAUSE_APPEARANCE");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_dialog_preview_action, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views must be found before listeners and visibility are applied to them.
        initViews(view);
        setListeners();
        displayButtons();
    }

    private void initViews(View view) {
        mBsdiDelete = (BottomSheetDialogItem) view.findViewById(R.id.bsdi_preview_action_delete);
        mBsdiOpenPreview = (BottomSheetDialogItem) view.findViewById(R.id.bsdi_preview_action_open_preview);
        mBsdiDownload = (BottomSheetDialogItem) view.findViewById(R.id.bsdi_preview_action_download);
        mBsdiMoveToVault = (BottomSheetDialogItem) view.findViewById(R.id.bsdi_preview_action_move_to_vault);
        mBsdiRemove = (BottomSheetDialogItem) view.findViewById(R.id.bsdi_preview_action_remove);
    }

    private void setListeners() {
        mBsdiDelete.setOnClickListener(this);
        mBsdiOpenPreview.setOnClickListener(this);
        mBsdiDownload.setOnClickListener(this);
        mBsdiMoveToVault.setOnClickListener(this);
        mBsdiRemove.setOnClickListener(this);
    }

    /**
     * ACTION_EMAIL_PREVIEW shows Open preview and Remove, ACTION_EMAIL_FORWARD_PREVIEW shows only
     * Remove, and Delete, Download and Move to vault are hidden in both.
     */
    private void displayButtons() {
        switch (causeAppearance) {
            case ACTION_EMAIL_PREVIEW:
                mBsdiDelete.setVisibility(View.GONE);
                mBsdiOpenPreview.setVisibility(View.VISIBLE);
                mBsdiDownload.setVisibility(View.GONE);
                mBsdiMoveToVault.setVisibility(View.GONE);
                mBsdiRemove.setVisibility(View.VISIBLE);
                break;
            case ACTION_EMAIL_FORWARD_PREVIEW:
                mBsdiDelete.setVisibility(View.GONE);
                mBsdiOpenPreview.setVisibility(View.GONE);
                mBsdiDownload.setVisibility(View.GONE);
                mBsdiMoveToVault.setVisibility(View.GONE);
                mBsdiRemove.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Starts as UNDEFINED so an unmatched id still yields a code; for example, a tap on the
        // remove item sends 1005.
        @Action int action = UNDEFINED;
        switch (v.getId()) {
            case R.id.bsdi_preview_action_delete:
                action = DELETE;
                break;
            case R.id.bsdi_preview_action_open_preview:
                action = OPEN_PREVIEW;
                break;
            case R.id.bsdi_preview_action_download:
                action = DOWNLOAD;
                break;
            case R.id.bsdi_preview_action_move_to_vault:
                action = MOVE_TO_VAULT;
                break;
            case R.id.bsdi_preview_action_remove:
                action = REMOVE;
                break;
        }

        // The flag is set before dismiss() because dismissing runs onDismiss, which checks it.
        isActionSelected = true;
        Intent intent = new Intent();
        intent.putExtra("ARG_PREVIEW_DIALOG_BUTTON", action);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reached by a back press, an outside touch or any other dismissal without a click; the
        // variant is returned so the target can tell which menu was closed.
        if (!isActionSelected) {
            Intent intent = new Intent();
            intent.putExtra("ARG_DIALOG_CAUSE_APPEARANCE", causeAppearance);
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED,
                    intent);
        }
    }
}
