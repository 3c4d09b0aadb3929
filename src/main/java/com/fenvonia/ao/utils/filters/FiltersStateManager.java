package com.fenvonia.ao.utils.filters;

import android.content.SharedPreferences;

import com.fenvonia.ao.utils.PrefsUtils;

/**
 * History filter state per filter id (the relationship type), kept in prefs as a mask of picked items.
 * A filter with nothing stored holds its default: the dashboard's messages, chats, calls and file access,
 * plus account and relation management for every other area.
 */
public class FiltersStateManager {

    private static final String KEY_PREFIX = "history_filter_";
    private static final String KEY_FILE_ACCESS_TOTAL = "file_access_total_shown";
    private static final String DASHBOARD_FILTER_ID = "RELATIONSHIP_TYPE_NOTIFICATIONS";

    private static final int MESSAGE = 1;
    private static final int CHAT = 1 << 1;
    private static final int CALL = 1 << 2;
    private static final int FILE_ACCESS = 1 << 3;
    private static final int ACCOUNT_MANAGEMENT = 1 << 4;
    private static final int RELATION_MANAGEMENT = 1 << 5;
    private static final int MISSED = 1 << 6;
    private static final int FLAGGED = 1 << 7;

    private static final int DASHBOARD_DEFAULT = MESSAGE | CHAT | CALL | FILE_ACCESS;
    private static final int MY_AREA_DEFAULT = DASHBOARD_DEFAULT | ACCOUNT_MANAGEMENT | RELATION_MANAGEMENT;

    /** The filter items in the order of the filter dialog. */
    private static final int[] ITEMS = {MISSED, FLAGGED, MESSAGE, CHAT, CALL, FILE_ACCESS, ACCOUNT_MANAGEMENT, RELATION_MANAGEMENT};

    private static FiltersStateManager sInstance;

    public static synchronized FiltersStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new FiltersStateManager();
        }
        return sInstance;
    }

    private int getDefault(String filterId) {
        return DASHBOARD_FILTER_ID.equals(filterId) ? DASHBOARD_DEFAULT : MY_AREA_DEFAULT;
    }

    private int getPicked(String filterId) {
        return PrefsUtils.getPrefs().getInt(KEY_PREFIX + filterId, getDefault(filterId));
    }

    private boolean isPicked(String filterId, int item) {
        return (getPicked(filterId) & item) != 0;
    }

    private boolean isDefault(String filterId) {
        return getPicked(filterId) == getDefault(filterId);
    }

    /** Picked state of each item: missed, flagged, message, chat, call, file access, account and relation management. */
    public boolean[] getPickedItems(String filterId) {
        boolean[] picked = new boolean[ITEMS.length];
        for (int i = 0; i < ITEMS.length; i++) {
            picked[i] = isPicked(filterId, ITEMS[i]);
        }
        return picked;
    }

    /** Items as in getPickedItems; with no event type picked the filter goes back to its default. */
    public void setPickedItems(String filterId, boolean[] picked) {
        int mask = 0;
        for (int i = 0; i < ITEMS.length && i < picked.length; i++) {
            if (picked[i]) mask |= ITEMS[i];
        }
        if ((mask & ~(MISSED | FLAGGED)) == 0) {
            resetFilter(filterId);
        } else {
            PrefsUtils.getPrefs().edit().putInt(KEY_PREFIX + filterId, mask).apply();
        }
    }

    public void resetFilter(String filterId) {
        PrefsUtils.getPrefs().edit().remove(KEY_PREFIX + filterId).apply();
    }

    public void resetFilters() {
        SharedPreferences prefs = PrefsUtils.getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(KEY_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /** Partial file accesses (views, downloads) are listed only while the vault setting is on. */
    public void showFileAccessTotal(boolean show) {
        PrefsUtils.getPrefs().edit().putBoolean(KEY_FILE_ACCESS_TOTAL, show).apply();
    }

    public boolean isFileAccessTotalPicked() {
        return PrefsUtils.getPrefs().getBoolean(KEY_FILE_ACCESS_TOTAL, true);
    }

    public boolean isDashboardHistoryFilterDefault(String filterId) {
        return isDefault(filterId);
    }

    public boolean isMyAreaHistoryFilterDefault(String filterId) {
        return isDefault(filterId);
    }

    public boolean isMissedPicked(String filterId) {
        return isPicked(filterId, MISSED);
    }

    public boolean isFlaggedPicked(String filterId) {
        return isPicked(filterId, FLAGGED);
    }

    public boolean isMessagePicked(String filterId) {
        return isPicked(filterId, MESSAGE);
    }

    public boolean isChatPicked(String filterId) {
        return isPicked(filterId, CHAT);
    }

    public boolean isCallPicked(String filterId) {
        return isPicked(filterId, CALL);
    }

    public boolean isFileAccessPicked(String filterId) {
        return isPicked(filterId, FILE_ACCESS);
    }

    public boolean isAccountManagementPicked(String filterId) {
        return isPicked(filterId, ACCOUNT_MANAGEMENT);
    }

    public boolean isRelationManagementPicked(String filterId) {
        return isPicked(filterId, RELATION_MANAGEMENT);
    }

    /** Query parts of DBQueryHelper.getRawQueryHistoryFiltered, each binding one argument triple. */
    public int getPickedFiltersCountDefault(String filterId) {
        if (isDefault(filterId)) {
            return 5;
        }
        return countTypeParts(filterId) + (isAccountManagementPicked(filterId) ? 1 : 0);
    }

    /** Query parts of DBQueryHelper.getRawQueryHistoryForRelationFilters, each binding one argument triple. */
    public int getPickedFiltersCountMyOffice(String filterId) {
        if (isDefault(filterId)) {
            return 6;
        }
        return countTypeParts(filterId)
                + (isAccountManagementPicked(filterId) || isRelationManagementPicked(filterId) ? 1 : 0);
    }

    private int countTypeParts(String filterId) {
        // file access reads two logs, so it adds two parts
        return (isMessagePicked(filterId) ? 1 : 0) + (isChatPicked(filterId) ? 1 : 0)
                + (isCallPicked(filterId) ? 1 : 0) + (isFileAccessPicked(filterId) ? 2 : 0);
    }
}
