package com.fenvonia.ao.clean_architecture.presentation.dashboard;

import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.EventItem;

/** Clicks on dashboard rows: group position and child position (-1 for the group's own event). */
public interface OnDashboardActionListener {

    void onDashboardExpandEventClick(int position);

    void onDashboardEventClick(int groupPosition, int childPosition);

    boolean onDashboardEventLongClick(EventItem eventItem);

    void onFlagClick(int groupPosition, int childPosition);

    /** The last row was shown: the next page may be loaded. */
    void onBottomReached();
}
