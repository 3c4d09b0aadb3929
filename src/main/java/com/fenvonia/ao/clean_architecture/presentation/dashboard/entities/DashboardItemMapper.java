/*
 * Reads every row of a history cursor into an EventItem, letting the shared EventDescriptor work
 * out the title, subtitle, message and icon for the row's type. It then folds the list into
 * EventExpandedItem groups. Grouping keeps the cursor's order: each group sits where its first
 * event appeared. Email threads are keyed by relationship and normalised subject, so they can
 * gather emails that are far apart. A file group only continues while file events of the same
 * relationship follow one another.
 */
package com.fenvonia.ao.clean_architecture.presentation.dashboard.entities;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.utils.DateTimeFormatter;
import com.fenvonia.ao.utils.eventdescriptor.EventDescriptor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns history rows (the column set of DBQueryHelper, newest first) into dashboard groups:
 * emails of one relationship with the same subject make a thread, consecutive file events of one
 * relationship a file group; every other event stands alone.
 */
public class DashboardItemMapper {

    private final EventDescriptor eventDescriptor;
    private final ResourceManager resourceManager;

    public DashboardItemMapper(EventDescriptor eventDescriptor, ResourceManager resourceManager) {
        this.eventDescriptor = eventDescriptor;
        this.resourceManager = resourceManager;
    }

    /** relationTitles: the relationship's name heads each row (dashboard of all relationships). */
    public ArrayList<EventExpandedItem> transform(Cursor cursor, boolean relationTitles) {
        ArrayList<EventItem> events = new ArrayList<>();
        // A null cursor gives an empty list, not an error.
        if (cursor != null) {
            synchronized (eventDescriptor) { // one descriptor holds one event's words: maps one load at a time
                // moveToNext starts from the cursor's current position, so if the cursor was
                // already moved, only the rows after it are read.
                while (cursor.moveToNext()) {
                    events.add(toEvent(cursor, relationTitles));
                }
            }
        }
        return group(events);
    }

    private EventItem toEvent(Cursor c, boolean relationTitles) {
        String type = str(c, "type");
        String role = str(c, "role");
        String body = str(c, "body");
        String sender = str(c, "sender");
        String attached = str(c, "attached_file_ids");
        // The ids are comma-separated, so "12,15,20" gives 3 and a null or empty value gives 0.
        int attachments = TextUtils.isEmpty(attached) ? 0 : attached.split(",").length;
        // A null type is switched on as an empty string and so falls to the message describer.
        switch (type == null ? "" : type) {
            case "C":
                eventDescriptor.descriptCallEventType(role, body, "Y".equals(str(c, "conf_call_ind")), sender, str(c, "subject"));
                break;
            case "T":
                eventDescriptor.descriptChatEventType(sender, str(c, "body_preview"));
                break;
            // The same three codes form file groups in group(), and "D" shares the URI of "F".
            case "F":
            case "D":
            case "CFA":
                eventDescriptor.descriptFileEventType(body, str(c, "subject"), str(c, "file_type"), sender,
                        str(c, "info_before_change"), str(c, "info_after_change"));
                break;
            case "AM":
                eventDescriptor.descriptAccountManageType(str(c, "title"), str(c, "subject"), str(c, "managed_user_display_name"),
                        str(c, "managed_by_display_name"), str(c, "managed_user"), str(c, "managed_user_2_display_name"),
                        str(c, "managed_by"), str(c, "managed_rel_id_name"));
                break;
            // Every other code, "E" included, is described as a message, with body_preview
            // preferred over body.
            default:
                String preview = str(c, "body_preview");
                eventDescriptor.descriptMessageEventType(type, role, null, sender, preview != null ? preview : body,
                        str(c, "subject"), "Y".equals(str(c, "read")), str(c, "record_duration"), str(c, "record_file_state"), attachments);
        }
        // Read right after the describe call, while transform still holds the lock, so the values
        // belong to this row.
        Map<String, Object> values = eventDescriptor.getDashboardListItemValues();
        String itemId = str(c, "item_id");
        // Unlike str, a missing time column throws IllegalArgumentException instead of giving
        // null.
        long time = c.getLong(c.getColumnIndexOrThrow("time"));
        // On the dashboard of all relationships, non-AM rows take the row's own title column. AM
        // rows, and every row of a single relationship's dashboard, take the descriptor's title.
        // An empty result falls back to the my-office string or to the row's title column.
        String title = relationTitles && !"AM".equals(type) ? str(c, "title") : (String) values.get(EventDescriptor.Keys.TITLE);
        if (TextUtils.isEmpty(title)) {
            title = relationTitles ? resourceManager.getLocalizedString(R.string.nav_my_office) : str(c, "title");
        }
        // data is empty when time is 0 or less. canDelete and read are true unless the column is
        // exactly "N", so null counts as true, while flagged needs exactly "Y".
        return new EventItem(type, itemId, str(c, "relation_id"), uri(type, itemId).toString(), time, title,
                (String) values.get(EventDescriptor.Keys.SUBTITLE), (String) values.get(EventDescriptor.Keys.MESSAGE),
                time > 0 ? DateTimeFormatter.formatTimeDateString(time) : "", (String) values.get(EventDescriptor.Keys.ICON),
                attachments > 0, !"N".equals(str(c, "can_delete_flag")), "Y".equals(str(c, "flagged")), !"N".equals(str(c, "read")));
    }

    private ArrayList<EventExpandedItem> group(List<EventItem> events) {
        Map<String, List<EventItem>> threads = new LinkedHashMap<>();
        ArrayList<List<EventItem>> groups = new ArrayList<>();
        List<EventItem> files = null;
        // files is the file group being extended. Any non-file event resets it, so F(rel 1), F(rel
        // 1), T, F(rel 1) gives the groups [F, F], [T], [F].
        for (EventItem event : events) {
            String type = event.getType();
            if ("E".equals(type)) {
                // For example, subtitle "Re: Fwd: Budget" in relationship 7 gives the key
                // "7|budget", the same key as "budget", so both emails join one thread.
                String key = event.getRelationId() + "|" + threadSubject(event.getSubtitle());
                List<EventItem> thread = threads.get(key);
                if (thread == null) {
                    thread = new ArrayList<>();
                    threads.put(key, thread);
                    groups.add(thread);
                }
                thread.add(event);
                files = null;
            } else if ("F".equals(type) || "CFA".equals(type) || "D".equals(type)) {
                // Compared with the group's first event. TextUtils.equals treats two null relation
                // ids as equal.
                if (files == null || !TextUtils.equals(files.get(0).getRelationId(), event.getRelationId())) {
                    files = new ArrayList<>();
                    groups.add(files);
                }
                files.add(event);
            } else {
                List<EventItem> single = new ArrayList<>();
                single.add(event);
                groups.add(single);
                files = null;
            }
        }
        ArrayList<EventExpandedItem> items = new ArrayList<>();
        for (List<EventItem> group : groups) {
            EventItem first = group.get(0);
            // Any one-event group, a lone email or file event included, becomes a plain item with
            // no children and type UNKNOWN.
            if (group.size() == 1) {
                items.add(new EventExpandedItem(first));
            } else if ("E".equals(first.getType())) {
                // The first email of a thread, the earliest in cursor order, is the group's event,
                // and the rest become its children. The header text comes from that first email.
                items.add(new EventExpandedItem(first, new ArrayList<>(group.subList(1, group.size())), EventExpandedType.EMAIL,
                        first.getTitle(), first.getSubtitle(), first.getMessage()));
            } else {
                // A file group has no event of its own, and all its events, the first included,
                // are children. The subtitle is the count format string filled with the group size
                // in the default locale.
                items.add(new EventExpandedItem(null, new ArrayList<>(group), EventExpandedType.FILE, first.getTitle(),
                        String.format(resourceManager.getLocalizedString(R.string.n_file_events_count), group.size()),
                        first.getMessage()));
            }
        }
        return items;
    }

    private static String threadSubject(String subject) {
        String s = subject == null ? "" : subject.trim().toLowerCase(Locale.ROOT);
        // Strips stacked prefixes one at a time, so "re: fw: x" becomes "x". A word is stripped
        // only when its colon follows it directly.
        while (s.startsWith("re:") || s.startsWith("fw:") || s.startsWith("fwd:")) {
            s = s.substring(s.indexOf(':') + 1).trim();
        }
        return s;
    }

    /**
     * A null or unknown type gives a message-log URI, and a null id is built as an empty id.
     */
    private static Uri uri(String type, String itemId) {
        String id = itemId == null ? "" : itemId;
        switch (type == null ? "" : type) {
            case "C":
                return AoContract.CallLogContract.buildUri(id);
            case "T":
                return AoContract.TextChatLogContract.buildChatIdUri(id);
            case "F":
            case "D":
                return AoContract.FileAccessLogContract.buildUri(id);
            case "CFA":
                return AoContract.ConvFileAccessLogContract.buildUri(id);
            case "AM":
                return AoContract.AccountManageLogContract.buildUri(id);
            default:
                return AoContract.MessageLogContract.buildUri(id);
        }
    }

    /**
     * A missing column and an SQL NULL both give null.
     */
    private static String str(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }
}
