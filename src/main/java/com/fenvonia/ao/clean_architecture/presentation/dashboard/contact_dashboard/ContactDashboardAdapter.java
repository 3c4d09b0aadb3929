/*
 * Extends the shared dashboard adapter so that parent position 0 becomes a grid of contact
 * actions, while every later parent is bound as an ordinary event row by the base class. The grid
 * gets its click listener once, when its holder is created. Its disabled actions and connection
 * state are applied each time it is bound.
 */
package com.fenvonia.ao.clean_architecture.presentation.dashboard.contact_dashboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.DashboardAdapter;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.OnDashboardActionListener;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.EventExpandedItem;
import com.fenvonia.ao.ui.views.contactactionslayout.ContactActionsLayout;
import com.fenvonia.ao.ui.views.recyclerview.expandablerecyclerview.ParentViewHolder;
import com.fenvonia.ao.utils.ThemeManager;

import java.util.ArrayList;
import java.util.Set;

/** The relationship's dashboard: its contact actions as the first row, then its events. */
public class ContactDashboardAdapter extends DashboardAdapter {

    /**
     * Used only for parent position 0, so that onCreateParentViewHolder inflates the actions grid
     * for it instead of an event row.
     */
    private static final int TYPE_ACTIONS = 2;

    private final Set<Integer> disabledContactActions;
    private final ContactActionsLayout.OnActionClickListener onActionClickListener;
    /**
     * Starts as true. setConnectionState only stores the value, and the grid shows it only once
     * row 0 is bound again.
     */
    private boolean connected = true;

    public ContactDashboardAdapter(ArrayList<EventExpandedItem> events, OnDashboardActionListener listener, ThemeManager themeManager,
                                   boolean canFlagNotifications, Set<Integer> disabledContactActions,
                                   ContactActionsLayout.OnActionClickListener onActionClickListener) {
        super(events, listener, themeManager, canFlagNotifications, 1);
        this.disabledContactActions = disabledContactActions;
        this.onActionClickListener = onActionClickListener;
    }

    public void setConnectionState(boolean connected) {
        this.connected = connected;
    }

    @Override
    protected int getParentViewType(int parent) {
        // Position 0 is always the actions row. Every other position gets the base parent type.
        return parent == 0 ? TYPE_ACTIONS : TYPE_PARENT;
    }

    @Override
    protected ParentViewHolder onCreateParentViewHolder(ViewGroup parent, int viewType) {
        // The click listener is set here, once per created holder, so rebinding never replaces it.
        if (viewType == TYPE_ACTIONS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_actions_grid, parent, false);
            ((ContactActionsLayout) view.findViewById(R.id.cal_grid)).setOnActionClickListener(onActionClickListener);
            return new ParentViewHolder(view);
        }
        return super.onCreateParentViewHolder(parent, viewType);
    }

    @Override
    protected void onBindParentViewHolder(ParentViewHolder holder, int parent) {
        // Returns early for position 0 so that the base binding never runs on the actions row.
        if (parent == 0) {
            ContactActionsLayout layout = holder.itemView.findViewById(R.id.cal_grid);
            // The grid is rebuilt from the current disabled set on every bind, so changes to that
            // set show up after a rebind.
            layout.recreateLayout(disabledContactActions);
            layout.setConnectionState(connected);
            return;
        }
        super.onBindParentViewHolder(holder, parent);
    }
}
