/*
 * Presenter for the DASHBOARD and HISTORY lists. It chooses the query URI by type and builds
 * selection arguments from the filter and any search text. It also reloads on history-refresh
 * events, besides the base class's triggers. Search and filter changes reset paging to the first
 * page and reload. A submitted non-empty query is additionally stored through the search queries
 * provider on an io thread. DASHBOARD uses the fixed notifications filter and shows relationship
 * titles; any other type uses the picked relationship type from preferences.
 */
package com.fenvonia.ao.clean_architecture.presentation.dashboard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.fenvonia.ao.clean_architecture.domain.dashboard.DashboardInteractor;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.DashboardItemMapper;
import com.fenvonia.ao.eventbus.historyevents.ConverseHistoryRefreshedEvent;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.pubnub.models.NotifyContactAndDashboardListsPubnubEvent;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * The dashboard (DASHBOARD: events of every relationship but the user's own area, relationId being
 * that area) or one relationship's history (HISTORY), with search and filters.
 */
public class DashboardPresenter extends BaseDashboardPresenter<DashboardView> {

    /**
     * Filter id for the DASHBOARD type, regardless of the picked relationship.
     */
    public static final String DASHBOARD_FILTER_ID = "RELATIONSHIP_TYPE_NOTIFICATIONS";

    private final PublishSubject<ConverseHistoryRefreshedEvent> converseHistoryRefreshedEventPublishSubject;
    /**
     * Null or empty means no search, so queries carry only the filter.
     */
    private String searchQuery;

    public DashboardPresenter(ResourceManager resourceManager, DashboardInteractor dashboardInteractor, DashboardItemMapper mapper,
                              PublishSubject<NotifyContactAndDashboardListsPubnubEvent> notifyContactListPublishSubject,
                              Router router, DashboardType dashboardType, String relationId,
                              PublishSubject<ConverseHistoryRefreshedEvent> converseHistoryRefreshedEventPublishSubject) {
        super(resourceManager, dashboardInteractor, mapper, notifyContactListPublishSubject, router, dashboardType, relationId);
        this.converseHistoryRefreshedEventPublishSubject = converseHistoryRefreshedEventPublishSubject;
    }

    @Override
    public void viewCreated() {
        // The base subscribes to notifications and starts the first load before this subscription
        // is added.
        super.viewCreated();
        mCompositeDisposable.add(converseHistoryRefreshedEventPublishSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> reloadEvents(false), Throwable::printStackTrace));
    }

    public String getFilterId() {
        return dashboardType == DashboardType.DASHBOARD ? DASHBOARD_FILTER_ID : filterId();
    }

    @Override
    protected Cursor query(ContentResolver resolver, int page) {
        String filter = getFilterId();
        boolean searching = !TextUtils.isEmpty(searchQuery);
        if (dashboardType == DashboardType.DASHBOARD) {
            // Arguments are filter, query text and a flag. DASHBOARD passes no selection string
            // and the flag "true"; the relationship history below passes SEARCH as selection and
            // "false".
            return resolver.query(AoContract.ConverseHistoryListContract.buildUri(relationId, String.valueOf(page)), null, null,
                    searching ? new String[]{filter, searchQuery, "true"} : new String[]{filter}, null);
        }
        return resolver.query(AoContract.ConverseHistoryListContract.buildRelHistoryUri(relationId, String.valueOf(page)), null,
                searching ? AoContract.ConverseHistoryListContract.SEARCH : null,
                searching ? new String[]{filter, searchQuery, "false"} : new String[]{filter}, null);
    }

    @Override
    protected boolean showRelationTitles() {
        return dashboardType == DashboardType.DASHBOARD;
    }

    /** Searches the events; a submitted query is kept for the suggestions. */
    public void searchQueryChanged(String query, boolean submitted) {
        // searchClosed passes null here, which ends the search.
        searchQuery = query;
        // Paging is reset before the reload, so results start again from page 0.
        resetPaging();
        // Only a submitted query is stored, not each change; the view is needed for its content
        // resolver.
        if (submitted && !TextUtils.isEmpty(query) && mView != null) {
            final ContentResolver resolver = mView.context().getContentResolver();
            // The insert runs independently of the reload, and its errors are only printed.
            mCompositeDisposable.add(Completable.fromAction(() -> {
                ContentValues values = new ContentValues();
                values.put("query_text", query);
                values.put("search_tag", AoContract.SearchQueriesContract.HISTORY_SEARCH);
                resolver.insert(AoContract.SearchQueriesContract.CONTENT_URI, values);
            }).subscribeOn(Schedulers.io()).subscribe(() -> { }, Throwable::printStackTrace));
        }
        // Reloads on every change, submitted or not, without a loading indicator.
        reloadEvents(false);
    }

    public void searchClosed() {
        searchQueryChanged(null, false);
    }

    public void filtersChanged() {
        resetPaging();
        // Unlike a search change, this reload shows the loading indicator.
        reloadEvents(true);
    }
}
