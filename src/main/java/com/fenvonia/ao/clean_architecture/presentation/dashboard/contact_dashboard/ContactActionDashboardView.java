package com.fenvonia.ao.clean_architecture.presentation.dashboard.contact_dashboard;

import com.fenvonia.ao.clean_architecture.presentation.dashboard.BaseDashboardView;

/** The dashboard of one relationship: its contact actions over its latest events. */
public interface ContactActionDashboardView extends BaseDashboardView {

    /** "T": the relationship has chats, "F": it has vault files. */
    void setContactActionVisibility(String flag);
}
