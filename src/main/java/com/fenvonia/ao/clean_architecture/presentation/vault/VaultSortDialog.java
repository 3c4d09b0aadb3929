/*
 * Builds a bottom sheet with one row for each sort order, from VaultSortType.NAME_ASC up to
 * SIZE_SMALLEST, and tapping a row passes that row's sort type to returnResult. The current order
 * comes in through the fragment arguments that newInstance sets, so the dialog has to be created
 * with newInstance; otherwise getArguments() is null when onCreateView reads it.
 */
package com.fenvonia.ao.clean_architecture.presentation.vault;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.bottom_sheet.base.BaseBottomSheetDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.vault.utils.VaultSortType;
import com.fenvonia.ao.utils.ThemeManager;

/**
 * The orders of the vault list; the current one is drawn in the theme colour. The chosen one
 * comes back as ARG_DIALOG_SORT_TYPE.
 */
public class VaultSortDialog extends BaseBottomSheetDialogFragment {

    /**
     * This is an optional override. When it is left null, onCreateView uses the application's
     * ThemeManager instead. It only takes effect if it is set before the view is created.
     */
    private ThemeManager mThemeManager;

    public static VaultSortDialog newInstance(int sortType) {
        VaultSortDialog dialog = new VaultSortDialog();
        Bundle args = new Bundle();
        args.putInt("ARG_DIALOG_SORT_TYPE", sortType);
        dialog.setArguments(args);
        return dialog;
    }

    public void setThemeManager(ThemeManager themeManager) {
        mThemeManager = themeManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.bottom_sheet_dialog_vault_actions, container, false);
        AOApplication application = AOApplication.getApplication(inflater.getContext());
        ThemeManager themeManager = mThemeManager != null ? mThemeManager : application.getThemeManager();
        int current = getArguments().getInt("ARG_DIALOG_SORT_TYPE");
        // The loop relies on the sort constants being consecutive ints, so values 1 to 6 give six
        // rows in that order. A current value outside that range leaves every row in its default
        // colour.
        for (int sortType = VaultSortType.NAME_ASC; sortType <= VaultSortType.SIZE_SMALLEST; sortType++) {
            TextView item = (TextView) inflater.inflate(R.layout.item_vault_action, root, false);
            item.setText(application.getLocalisedString(VaultSortType.title(sortType)));
            if (sortType == current) {
                item.setTextColor(themeManager.getColor());
            }
            // The lambda needs an effectively final copy, because the loop variable keeps
            // changing.
            final int chosen = sortType;
            item.setOnClickListener(v -> returnResult("ARG_DIALOG_SORT_TYPE", chosen));
            root.addView(item);
        }
        return root;
    }
}
