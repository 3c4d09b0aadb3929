/*
 * Maps the presenter's group list onto the expandable adapter's parent and child positions. Parent
 * positions start with headerCount header rows, then one per group; child positions index a
 * group's events. Holders receive the group's index in events, without the header offset, together
 * with the listener and the list. Binding the last group tells the listener the bottom was
 * reached, which drives paging.
 */
package com.fenvonia.ao.clean_architecture.presentation.dashboard;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.EventExpandedItem;
import com.fenvonia.ao.ui.views.recyclerview.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.fenvonia.ao.ui.views.recyclerview.expandablerecyclerview.ParentViewHolder;
import com.fenvonia.ao.utils.ThemeManager;

import java.util.ArrayList;

/**
 * Event groups and, under an expanded group, its events. Parent rows may be preceded by header
 * rows (headerCount), which subclasses create and bind.
 */
public class DashboardAdapter extends ExpandableRecyclerAdapter<ParentViewHolder, EventHolder> {

    /**
     * Filled in place by setEvents.
     */
    protected final ArrayList<EventExpandedItem> events;
    protected final OnDashboardActionListener listener;
    protected final ThemeManager themeManager;
    protected final boolean canFlagNotifications;
    private final int headerCount;

    public DashboardAdapter(ArrayList<EventExpandedItem> events, OnDashboardActionListener listener, ThemeManager themeManager,
                            boolean canFlagNotifications) {
        this(events, listener, themeManager, canFlagNotifications, 0);
    }

    protected DashboardAdapter(ArrayList<EventExpandedItem> events, OnDashboardActionListener listener, ThemeManager themeManager,
                               boolean canFlagNotifications, int headerCount) {
        this.events = events;
        this.listener = listener;
        this.themeManager = themeManager;
        this.canFlagNotifications = canFlagNotifications;
        this.headerCount = headerCount;
        // Notifies at once so the base adapter computes its rows from the list it was given.
        notifyParentDataSetChanged();
    }

    public void setEvents(ArrayList<EventExpandedItem> newEvents) {
        // When the caller passes the list already held, clearing it first would empty both, so it
        // is copied only when the lists differ.
        if (newEvents != events) {
            events.clear();
            events.addAll(newEvents);
        }
        notifyParentDataSetChanged();
    }

    @Override
    protected int getParentCount() {
        // For example, headerCount 1 and 3 groups give 4 parent rows.
        return headerCount + events.size();
    }

    @Override
    protected int getChildCount(int parent) {
        // Header rows have no children.
        return parent < headerCount ? 0 : events.get(parent - headerCount).getChildEventItems().size();
    }

    @Override
    protected boolean isParentExpanded(int parent) {
        // Header rows are never expanded.
        return parent >= headerCount && events.get(parent - headerCount).isExpand();
    }

    @Override
    protected ParentViewHolder onCreateParentViewHolder(ViewGroup parent, int viewType) {
        return new EventExpandedHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_event_group, parent, false),
                themeManager, canFlagNotifications, listener, events);
    }

    @Override
    protected EventHolder onCreateChildViewHolder(ViewGroup parent) {
        return new EventHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dashboard_event, parent, false),
                themeManager, canFlagNotifications, listener, events);
    }

    @Override
    protected void onBindParentViewHolder(ParentViewHolder holder, int parent) {
        // For example, with headerCount 1, parent position 2 is group 1 in events.
        int group = parent - headerCount;
        ((EventExpandedHolder) holder).bind(events.get(group), group);
        // Fires on every bind of the last group, including rebinds; the presenter's paging guard
        // ignores the extra calls while loading.
        if (group == events.size() - 1) {
            listener.onBottomReached();
        }
    }

    @Override
    protected void onBindChildViewHolder(EventHolder holder, int parent, int child) {
        // The child position is already relative to the group, so only the parent needs the header
        // offset.
        int group = parent - headerCount;
        holder.bind(events.get(group).getChildEventItems().get(child), group, child);
    }
}
