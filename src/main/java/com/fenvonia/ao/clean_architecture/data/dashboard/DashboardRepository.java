package com.fenvonia.ao.clean_architecture.data.dashboard;

import io.reactivex.Completable;

public interface DashboardRepository {

    /**
     * eventType is the event's kind (message, chat, call, record, vault or converse file access,
     * account manage), which picks the server call.
     */
    Completable updateFlaggedInd(String eventType, String eventId, boolean flagged);
}
