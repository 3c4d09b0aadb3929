/*
 * Declares the use case that sets or clears the flag on one event.
 */
package com.fenvonia.ao.clean_architecture.domain.dashboard;

import io.reactivex.Completable;

public interface DashboardInteractor {

    Completable updateFlaggedInd(String eventType, String eventId, boolean flagged);
}
