package com.fenvonia.ao.clean_architecture.presentation.dashboard.entities;

import com.fenvonia.ao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A dashboard group: a single event, an email thread (its latest email as the event, the older
 * ones as children) or a group of file events without an event of its own.
 */
public class EventExpandedItem {

    private final EventItem eventItem;
    private final List<EventItem> childEventItems;
    private final EventExpandedType type;
    private final String title;
    private final String subtitle;
    private final String message;
    private boolean expand;

    public EventExpandedItem(EventItem eventItem) {
        this(eventItem, new ArrayList<>(), EventExpandedType.UNKNOWN, null, null, null);
    }

    public EventExpandedItem(EventItem eventItem, List<EventItem> childEventItems, EventExpandedType type,
                             String title, String subtitle, String message) {
        this.eventItem = eventItem;
        this.childEventItems = childEventItems;
        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.message = message;
    }

    public boolean isExpandableItem() {
        return !childEventItems.isEmpty();
    }

    public EventItem getEventItem() {
        return eventItem;
    }

    public List<EventItem> getChildEventItems() {
        return childEventItems;
    }

    public int getExpandIcon() {
        return R.drawable.ic_arrow_up;
    }

    public int getCollapseIcon() {
        return R.drawable.ic_arrow_down;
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

    /** A group without an event is read when all its events are. */
    public boolean isRead() {
        if (eventItem != null) {
            return eventItem.isRead();
        }
        for (EventItem child : childEventItems) {
            if (!child.isRead()) return false;
        }
        return true;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public EventExpandedType getType() {
        return type;
    }
}
