/*
 * Builds a bottom sheet of vault actions. actions() turns the cause passed to newInstance into an
 * ordered list of action numbers. onCreateView inflates one titled row per number and reports that
 * number when the row is tapped. isActionSelected links a tap to onDismiss, which sends the cancel
 * result only when the sheet closed without any tap.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet.base.BaseBottomSheetDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.vault.utils.FileOptionsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Actions for vault files, chosen by the cause: 1/6/8/9 a file (6 and 9 add the other areas, 8
 * and 9 the version history), 3 a folder, 4/2 one picked folder/file, 20 several picked, 5/21
 * nothing picked. The action (1-19) comes back as ARG_VAULT_DIALOG_BUTTON with RESULT_OK;
 * closing without one sends RESULT_CANCELED with ARG_DIALOG_CAUSE_APPEARANCE.
 */
public class VaultBottomActionsDialog extends BaseBottomSheetDialogFragment {

    /**
     * Indexed by action number, so the title of action n is TITLES[n]. Slots 0 and 13 hold 0, but
     * actions() never yields either number, so every row gets a real string.
     */
    private static final int[] TITLES = {0, R.string.vault_action_move, R.string.vault_action_copy,
            R.string.vault_action_remove, R.string.vault_action_rename, R.string.vault_action_save,
            R.string.vault_action_copy_other_area, R.string.vault_action_move_other_area, R.string.vault_action_clear_selection,
            R.string.vault_action_info, R.string.vault_action_remove_offline, R.string.vault_action_download,
            R.string.vault_action_share, 0, R.string.vault_action_version_history, R.string.vault_action_new_version,
            R.string.vault_action_select_attachment, R.string.vault_action_send_email, R.string.vault_action_send_quick_email,
            R.string.vault_action_send_memo};

    /**
     * Set by a row tap before its result goes out. onDismiss reads it to tell a chosen action from
     * a plain close.
     */
    private boolean isActionSelected;

    /**
     * Only the cause and the sendable flag go into the arguments bundle. actions() and onDismiss
     * read them back from there, so they outlive re-creation of the fragment.
     */
    public static VaultBottomActionsDialog newInstance(int causeAppearance, boolean isMyArea, boolean isSendable) {
        VaultBottomActionsDialog dialog = new VaultBottomActionsDialog();
        Bundle args = new Bundle();
        args.putInt("ARG_DIALOG_CAUSE_APPEARANCE", causeAppearance);
        args.putBoolean("ARG_IS_SENDABLE", isSendable);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.bottom_sheet_dialog_vault_actions, container, false);
        AOApplication application = AOApplication.getApplication(inflater.getContext());
        // Rows keep the order actions() returns. For example, cause 20 gives move, copy, remove,
        // copy to other area, move to other area, download, then clear selection.
        for (int action : actions(getArguments().getInt("ARG_DIALOG_CAUSE_APPEARANCE"))) {
            TextView item = (TextView) inflater.inflate(R.layout.item_vault_action, root, false);
            item.setText(application.getLocalisedString(TITLES[action]));
            item.setOnClickListener(v -> {
                // The flag is raised before the result is returned, so a later onDismiss skips the
                // cancel result for this close.
                isActionSelected = true;
                returnResult("ARG_VAULT_DIALOG_BUTTON", action);
            });
            root.addView(item);
        }
        return root;
    }

    /**
     * Causes 3 and 4 share one list and differ only at the end: 4 gets clear selection (8) and 3
     * does not. Any cause without its own case builds the file list from the visibility flags. For
     * example, cause 9 with every flag on and sendable set gives
     * 11,10,12,4,1,2,5,3,6,7,9,14,15,16,17,18,19, with no 8.
     */
    private List<Integer> actions(int cause) {
        List<Integer> actions = new ArrayList<>();
        switch (cause) {
            case 3:
            case 4:
                actions.addAll(Arrays.asList(4, 1, 2, 3, 6, 7));
                break;
            case 20:
                actions.addAll(Arrays.asList(1, 2, 3, 6, 7, 11));
                break;
            case 2:
                if (FileOptionsUtils.isInfoVisible()) actions.add(9);
                break;
            // With nothing picked, the list stays empty here and ends up holding only the
            // clear-selection action 8 added below.
            case 5:
            case 21:
                break;
            default:
                actions.addAll(Arrays.asList(11, 10));
                if (FileOptionsUtils.isShareVisible()) actions.add(12);
                actions.addAll(Arrays.asList(4, 1, 2, 5, 3));
                if (cause == 6 || cause == 9) actions.addAll(Arrays.asList(6, 7));
                if (FileOptionsUtils.isInfoVisible()) actions.add(9);
                if (cause == 8 || cause == 9) actions.add(14);
                if (FileOptionsUtils.isUploadNewVersionVisible()) actions.add(15);
                if (getArguments().getBoolean("ARG_IS_SENDABLE")) actions.addAll(Arrays.asList(16, 17, 18, 19));
        }
        // Causes 1, 3, 6, 8 and 9 skip clear selection. Every other cause ends with it, including
        // 2, 4, 5, 20, 21 and any unlisted number.
        if (cause != 1 && cause != 3 && cause != 6 && cause != 8 && cause != 9) {
            actions.add(8);
        }
        return actions;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only a close without a tap reports, and only when a target fragment is set. The cause
        // goes into the intent so the receiver can tell which menu was closed.
        if (!isActionSelected && getTargetFragment() != null) {
            Intent intent = new Intent().putExtra("ARG_DIALOG_CAUSE_APPEARANCE", getArguments().getInt("ARG_DIALOG_CAUSE_APPEARANCE"));
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);
        }
    }
}
