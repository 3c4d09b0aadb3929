package com.fenvonia.ao.clean_architecture.presentation.dashboard;

import android.view.View;

import com.fenvonia.ao.ui.views.recyclerview.expandablerecyclerview.ParentViewHolder;

/** Parent row of the dashboard lists: an event group that expands into its events. */
public class DashboardParentViewHolder extends ParentViewHolder {

    public DashboardParentViewHolder(View itemView) {
        super(itemView);
    }
}
