package com.fenvonia.ao.clean_architecture.presentation.dashboard;

/** Which list a dashboard presenter serves. */
public enum DashboardType {
    DASHBOARD, HISTORY, CONTACT_DASHBOARD, CLIENT_CONTACT_DASHBOARD
}
