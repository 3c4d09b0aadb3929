/*
 * Passes a flag update for one event, named by its type and id, to the dashboard repository.
 */
package com.fenvonia.ao.clean_architecture.domain.dashboard;

import com.fenvonia.ao.clean_architecture.data.dashboard.DashboardRepository;

import io.reactivex.Completable;

public class DashboardInteractorImpl implements DashboardInteractor {

    private final DashboardRepository dashboardRepository;

    public DashboardInteractorImpl(DashboardRepository dashboardRepository) {
        this.dashboardRepository = dashboardRepository;
    }

    @Override
    public Completable updateFlaggedInd(String eventType, String eventId, boolean flagged) {
        // The repository's Completable is returned as is, with no scheduling or error handling
        // added here.
        return dashboardRepository.updateFlaggedInd(eventType, eventId, flagged);
    }
}
