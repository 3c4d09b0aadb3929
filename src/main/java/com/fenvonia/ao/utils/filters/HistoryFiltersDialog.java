/*
 * Builds a multi-choice AlertDialog over the stored filter state of one filter id. Labels are
 * localised through the application, and the checked states come from
 * FiltersStateManager.getPickedItems. OK writes them back with setPickedItems, and Reset removes
 * the stored mask; both then run onChanged so the caller can reload its list. Cancel leaves the
 * stored state unchanged.
 */
package com.fenvonia.ao.utils.filters;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;

import java.util.Arrays;

/**
 * Lets the user pick which events a history list shows. The dashboard has no account or
 * relation management items.
 */
public class HistoryFiltersDialog {

    /**
     * The order must match FiltersStateManager's ITEMS, because index i of the picked array is
     * read as LABELS[i]. The last two are the management items, which are dropped for the
     * dashboard.
     */
    private static final int[] LABELS = {R.string.filter_missed, R.string.filter_flagged, R.string.filter_messages,
            R.string.filter_chats, R.string.filter_calls, R.string.filter_file_access, R.string.filter_account_management,
            R.string.filter_relation_management};

    public static void show(Context context, String filterId, boolean withManagement, Runnable onChanged) {
        AOApplication application = AOApplication.getApplication(context);
        // Without management, the dialog shows only the first six items (missed through file
        // access).
        int count = withManagement ? LABELS.length : LABELS.length - 2;
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = application.getLocalisedString(LABELS[i]);
        }
        final boolean[] all = FiltersStateManager.getInstance().getPickedItems(filterId);
        // The dialog edits a copy cut to count entries, while all still holds the stored states of
        // the hidden management items.
        final boolean[] picked = Arrays.copyOf(all, count);
        new AlertDialog.Builder(context)
                .setTitle(application.getLocalisedString(R.string.filter_title))
                .setMultiChoiceItems(labels, picked, (dialog, which, isChecked) -> picked[which] = isChecked)
                .setPositiveButton(application.getLocalisedString(R.string.misc_ok), (dialog, which) -> {
                    // Only the shown entries are copied over all, so the two hidden entries are
                    // written back unchanged. If only missed or flagged is picked, setPickedItems
                    // resets the filter to its default.
                    System.arraycopy(picked, 0, all, 0, count);
                    FiltersStateManager.getInstance().setPickedItems(filterId, all);
                    onChanged.run();
                })
                .setNeutralButton(application.getLocalisedString(R.string.filter_reset), (dialog, which) -> {
                    FiltersStateManager.getInstance().resetFilter(filterId);
                    onChanged.run();
                })
                .setNegativeButton(application.getLocalisedString(R.string.misc_cancel), null)
                .show();
    }
}
