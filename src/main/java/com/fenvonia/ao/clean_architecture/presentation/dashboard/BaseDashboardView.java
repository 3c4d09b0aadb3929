/*
 * Callbacks the dashboard presenters drive: initAdapter once with the list they keep refilling,
 * then items, empty state and unread dot after each load, and the delete dialog for a long-pressed
 * email.
 */
package com.fenvonia.ao.clean_architecture.presentation.dashboard;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.EventExpandedItem;

import java.util.ArrayList;

/** A screen that lists history events in dashboard groups. */
public interface BaseDashboardView extends BaseView {

    void initAdapter(ArrayList<EventExpandedItem> events);

    void displayItems(ArrayList<EventExpandedItem> events);

    void displayEmptyState(boolean mustDisplay);

    void displayDeleteEmailEventDialog(String id);

    void displayUnreadIndex(boolean showDot);
}
