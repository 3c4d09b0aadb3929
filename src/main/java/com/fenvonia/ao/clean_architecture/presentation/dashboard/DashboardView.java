package com.fenvonia.ao.clean_architecture.presentation.dashboard;

/** The dashboard of all relationships, or the history of one. */
public interface DashboardView extends BaseDashboardView {
}
