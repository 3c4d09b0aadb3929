/*
 * Sets or clears an event's flag on the server and then copies the new value into the event's
 * stored row. DashboardMapper turns the event type into both the server path and the local URI,
 * and both use the same fallback for unknown types. The token and user name come from the shared
 * AuthHolder.
 */
package com.fenvonia.ao.clean_architecture.data.dashboard;

import android.content.ContentValues;
import android.content.Context;

import com.fenvonia.ao.clean_architecture.data.BaseHttpRepository;
import com.fenvonia.ao.clean_architecture.data.dashboard.entities.DashboardMapper;
import com.fenvonia.ao.clean_architecture.data.net.AuthHolder;
import com.fenvonia.ao.clean_architecture.data.net.ExceptionMapper;
import com.fenvonia.ao.clean_architecture.data.net.api.ConverseHistoryApi;
import com.fenvonia.ao.clean_architecture.presentation.ApplicationLogoutExecutor;
import com.fenvonia.ao.clean_architecture.presentation.UserRemovedExecutor;

import io.reactivex.Completable;

public class DashboardRepositoryImpl extends BaseHttpRepository implements DashboardRepository {

    private final DashboardMapper mapper;
    private final ConverseHistoryApi api;

    public DashboardRepositoryImpl(Context context,
                                   AuthHolder authHolder,
                                   ExceptionMapper exceptionMapper,
                                   ApplicationLogoutExecutor applicationLogoutExecutor,
                                   UserRemovedExecutor userRemovedExecutor,
                                   DashboardMapper mapper,
                                   ConverseHistoryApi api) {
        super(context, authHolder, exceptionMapper, applicationLogoutExecutor, userRemovedExecutor);
        this.mapper = mapper;
        this.api = api;
    }

    /**
     * flagged true is sent and stored as "Y", false as "N".
     */
    @Override
    public Completable updateFlaggedInd(String eventType, String eventId, boolean flagged) {
        // The server finds the event's relationship itself. The stored row follows once it agreed.
        String flaggedInd = flagged ? "Y" : "N";
        // Errors pass through handleSingleRequestHttpError before the local write, so a failed
        // request leaves the stored flag as it was.
        return api.updateItemFlaggedInd(mapper.transformFlaggedIndPath(eventType), mAuthHolder.getToken(), mAuthHolder.getUsername(),
                null, eventId, flaggedInd)
                .onErrorResumeNext(this::handleSingleRequestHttpError)
                .flatMapCompletable(response -> Completable.fromAction(() -> {
                    ContentValues values = new ContentValues();
                    values.put("flagged", flaggedInd);
                    // Only the flagged column is written, with no selection beyond the event's own
                    // URI.
                    mContext.getContentResolver().update(mapper.transformLogUri(eventType, eventId), values, null, null);
                }));
    }
}
