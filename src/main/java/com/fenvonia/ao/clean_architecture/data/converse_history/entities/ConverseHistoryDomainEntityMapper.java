/*
 * Reads converse history data into simple values: how many history items there are, whether any
 * message in the list has type "D", and a message row's relationship id with its attachment ids.
 * The methods share no state, so they can be called in any order, and a null history, null list or
 * empty cursor is treated as empty input rather than failing.
 */
package com.fenvonia.ao.clean_architecture.data.converse_history.entities;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.fenvonia.ao.io.models.converse.ConvBaseItem;
import com.fenvonia.ao.io.models.converse.ConvMessageItem;
import com.fenvonia.ao.io.models.converse.ConverseHistory;
import com.fenvonia.ao.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ConverseHistoryDomainEntityMapper {

    /**
     * A null history or a null item list both count as zero items.
     */
    public int transformItemCount(ConverseHistory history) {
        return history == null || history.converseHistList == null ? 0 : history.converseHistList.size();
    }

    /**
     * Whether the history holds a memo ("D" message).
     */
    public boolean containsMemo(ConverseHistory history) {
        if (history != null && history.converseHistList != null) {
            for (ConvBaseItem item : history.converseHistList) {
                if (item instanceof ConvMessageItem && ((ConvMessageItem) item).itemData != null
                        && "D".equals(((ConvMessageItem) item).itemData.msgType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A stored message row as its relationship id and the ids of its attachments; a missing row
     * gives a null id and no attachments.
     */
    public Pair<String, List<String>> transformMessage(Cursor cursor) {
        // Only the first row is read; a null cursor or one with no rows gives the empty result.
        if (cursor == null || !cursor.moveToFirst()) {
            return new Pair<>(null, new ArrayList<>());
        }
        // The column holds attachment ids joined by commas and is split by the shared comma
        // splitter; a null or empty value gives a new empty list rather than one empty id.
        String ids = cursor.getString(cursor.getColumnIndexOrThrow("attached_file_ids"));
        return new Pair<>(cursor.getString(cursor.getColumnIndexOrThrow("relationship_id")),
                TextUtils.isEmpty(ids) ? new ArrayList<>() : Constants.COMMA_SEPARATED_SPLITTER.splitToList(ids));
    }
}
