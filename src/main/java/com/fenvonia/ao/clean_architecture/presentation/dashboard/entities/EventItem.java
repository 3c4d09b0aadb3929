/*
 * Holds one dashboard row's values, set once in the constructor, except flagged and read. Their
 * setters change the object in place, so every list holding the item sees the new state.
 */
package com.fenvonia.ao.clean_architecture.presentation.dashboard.entities;

/**
 * One history event as a dashboard row. type is the item type code of the history lists ("E",
 * "S", "R", "T", "C", "F", "CFA", "AM"), itemId its id on the server, uri its stored row.
 */
public class EventItem {

    private final String type;
    private final String itemId;
    private final String relationId;
    /**
     * The string form of a content URI, built by DashboardItemMapper from type and itemId.
     */
    private final String uri;
    private final long time;
    private final String title;
    private final String subtitle;
    private final String message;
    /**
     * Formatted time-and-date text, or empty when time is not positive.
     */
    private final String data;
    private final String icon;
    /**
     * True when attached_file_ids lists at least one id.
     */
    private final boolean hasAttachments;
    /**
     * True unless the source row's flag is exactly "N", so a null flag allows deletion.
     */
    private final boolean canDelete;
    private boolean flagged;
    /**
     * True unless the source read column is exactly "N". EventExpandedItem derives a file group's
     * read state from these values on its children.
     */
    private boolean read;

    public EventItem(String type, String itemId, String relationId, String uri, long time, String title, String subtitle,
                     String message, String data, String icon, boolean hasAttachments, boolean canDelete,
                     boolean flagged, boolean read) {
        this.type = type;
        this.itemId = itemId;
        this.relationId = relationId;
        this.uri = uri;
        this.time = time;
        this.title = title;
        this.subtitle = subtitle;
        this.message = message;
        this.data = data;
        this.icon = icon;
        this.hasAttachments = hasAttachments;
        this.canDelete = canDelete;
        this.flagged = flagged;
        this.read = read;
    }

    public String getType() {
        return type;
    }

    public String getItemId() {
        return itemId;
    }

    public String getRelationId() {
        return relationId;
    }

    public String getUri() {
        return uri;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isHasAttachments() {
        return hasAttachments;
    }

    public boolean canDelete() {
        return canDelete;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
