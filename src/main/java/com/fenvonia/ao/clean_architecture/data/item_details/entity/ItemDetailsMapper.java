/*
 * Converts e-sign data into presentation objects. Server recipient items become ESignRecipient
 * values, and database cursor rows become an EmailESignDetailsItem or a map from file id to local
 * path. Every cursor column is read by name through one helper, which fails if the column is
 * missing. Comma-joined columns are split into new mutable lists.
 */
package com.fenvonia.ao.clean_architecture.data.item_details.entity;

import android.database.Cursor;
import android.text.TextUtils;

import com.fenvonia.ao.clean_architecture.presentation.item_details.e_sign.ESignRecipient;
import com.fenvonia.ao.io.models.ESignRecipientItem;
import com.fenvonia.ao.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemDetailsMapper {

    /**
     * A null input gives an empty list, never null. Each recipient is shown by its display name,
     * or by its user name when the display name is null.
     */
    public List<ESignRecipient> transform(List<ESignRecipientItem> items) {
        List<ESignRecipient> recipients = new ArrayList<>();
        if (items != null) {
            for (ESignRecipientItem item : items) {
                recipients.add(new ESignRecipient(item.displayName != null ? item.displayName : item.userName,
                        item.eSignStatusInd, item.eSignStatusTimeUTC, item.eSignIPAddress, item.eSignAccessDesc));
            }
        }
        return recipients;
    }

    /**
     * The e-sign state of a stored email row; no row gives empty lists.
     */
    public EmailESignDetailsItem transformEmailESignDetails(Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst()) {
            return new EmailESignDetailsItem(null, null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        }
        // Only the first row is read. The three file columns are split separately, so the lists
        // have matching lengths only if the stored strings do.
        return new EmailESignDetailsItem(string(cursor, "mes_id"), string(cursor, "role_ind"),
                split(cursor, "attached_file_ids"), split(cursor, "attached_file_req_e_sign_flag"),
                split(cursor, "attached_file_e_sign_status_ind"));
    }

    /**
     * Local file rows as file id to local path.
     */
    public Map<String, String> transformLocalPaths(Cursor cursor) {
        Map<String, String> paths = new HashMap<>();
        // Reading starts from the cursor's current position. If a later row has the same file id,
        // it replaces the earlier path.
        while (cursor != null && cursor.moveToNext()) {
            paths.put(string(cursor, "file_id"), string(cursor, "local_path"));
        }
        return paths;
    }

    private static String string(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the query has no such column.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static List<String> split(Cursor cursor, String column) {
        String value = string(cursor, column);
        // Null or empty text gives an empty list. Otherwise the split result is copied into a new
        // ArrayList that callers may change.
        return TextUtils.isEmpty(value) ? new ArrayList<>() : new ArrayList<>(Constants.COMMA_SEPARATED_SPLITTER.splitToList(value));
    }
}
