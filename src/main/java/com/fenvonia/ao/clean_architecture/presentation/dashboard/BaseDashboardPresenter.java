/*
 * Base for presenters of dashboard-style lists. Subclasses supply the query and whether titles
 * show. This class runs the query on an io thread, maps the cursor to groups and places them in
 * the shared items list that the view received in viewCreated. Each load re-queries the whole
 * cumulative page, replaces items in place, carries over which groups were expanded, and decides
 * from the row count whether another page may follow. Clicks, long presses and flags arrive as
 * group and child positions resolved against items. Reloads come from contact-list notifications,
 * reconnects and returns from item details.
 */
package com.fenvonia.ao.clean_architecture.presentation.dashboard;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.util.Pair;

import com.fenvonia.ao.clean_architecture.domain.dashboard.DashboardInteractor;
import com.fenvonia.ao.clean_architecture.presentation.BasePresenter;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.DashboardItemMapper;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.EventExpandedItem;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.EventItem;
import com.fenvonia.ao.pubnub.models.NotifyContactAndDashboardListsPubnubEvent;
import com.fenvonia.ao.utils.DBQueryHelper;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

/**
 * Loads history events page by page from the stored history (pages are cumulative: page n holds
 * the newest (n + 1) * 50 rows), groups them and handles the clicks on them.
 */
public abstract class BaseDashboardPresenter<V extends BaseDashboardView> extends BasePresenter<V> {

    protected final ResourceManager resourceManager;
    protected final DashboardInteractor dashboardInteractor;
    protected final DashboardItemMapper mapper;
    protected final Router router;
    protected final DashboardType dashboardType;
    protected final String relationId;
    private final PublishSubject<NotifyContactAndDashboardListsPubnubEvent> notifyContactListPublishSubject;
    /**
     * The same list instance is handed to initAdapter, so it is cleared and refilled in place and
     * never replaced.
     */
    protected final ArrayList<EventExpandedItem> items = new ArrayList<>();
    /**
     * Zero-based. Only loadEventsWithOffset raises it and only resetPaging lowers it back to 0.
     */
    private int page;
    /**
     * True from the start of a load until its result or error arrives; while true,
     * loadEventsWithOffset does nothing.
     */
    private boolean loading;
    /**
     * Starts false, so no further page is requested before the first load has finished.
     */
    private boolean hasMore;
    /** The load under way: a newer one replaces it, so an older result never overwrites a newer one. */
    private Disposable pendingLoad;
    protected boolean internetConnected = true;

    protected BaseDashboardPresenter(ResourceManager resourceManager, DashboardInteractor dashboardInteractor,
                                     DashboardItemMapper mapper,
                                     PublishSubject<NotifyContactAndDashboardListsPubnubEvent> notifyContactListPublishSubject,
                                     Router router, DashboardType dashboardType, String relationId) {
        this.resourceManager = resourceManager;
        this.dashboardInteractor = dashboardInteractor;
        this.mapper = mapper;
        this.notifyContactListPublishSubject = notifyContactListPublishSubject;
        this.router = router;
        this.dashboardType = dashboardType;
        this.relationId = relationId;
    }

    /** The rows of the given cumulative page, in DBQueryHelper's column set. */
    protected abstract Cursor query(ContentResolver resolver, int page);

    /** Whether rows are headed by their relationship's name. */
    protected abstract boolean showRelationTitles();

    /**
     * Hook run after each successful load with the refreshed items; it does nothing by default.
     */
    protected void onEventsLoaded(ArrayList<EventExpandedItem> events) {
    }

    /**
     * Needs an attached view. Notifications reload the current pages without a loading indicator,
     * and the first load starts right away.
     */
    public void viewCreated() {
        mView.initAdapter(items);
        mCompositeDisposable.add(notifyContactListPublishSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> reloadEvents(false), Throwable::printStackTrace));
        load(false);
    }

    public void reloadEvents(boolean showLoading) {
        load(showLoading);
    }

    public void reloadEventsDuringLoadConverseHistory() {
        load(false);
    }

    /**
     * Repeated bottom-reached callbacks during a load, or after a short last page, leave page
     * unchanged, so no page is skipped.
     */
    public void loadEventsWithOffset() {
        if (!loading && hasMore) {
            page++;
            load(false);
        }
    }

    /**
     * Does not reload; callers reload afterwards.
     */
    protected void resetPaging() {
        page = 0;
    }

    private void load(boolean showLoading) {
        // Without a view nothing starts, and loading keeps its previous value.
        if (mView == null) {
            return;
        }
        final ContentResolver resolver = mView.context().getContentResolver();
        // Page, titles flag and resolver are captured on the main thread, so the io work never
        // reads fields that a later call may change.
        final int loadPage = page;
        final boolean titles = showRelationTitles();
        loading = true;
        if (showLoading) mView.showLoading(false);
        // Removing from the composite disposes the older load, so its result callback never runs.
        if (pendingLoad != null) mCompositeDisposable.remove(pendingLoad);
        mCompositeDisposable.add(pendingLoad = Single.fromCallable(() -> {
                    Cursor cursor = query(resolver, loadPage);
                    try {
                        // The row count is read before closing. The finally block closes the
                        // cursor even if mapping throws, and a null cursor counts as 0 rows.
                        int rows = cursor == null ? 0 : cursor.getCount();
                        return new Pair<>(rows, mapper.transform(cursor, titles));
                    } finally {
                        if (cursor != null) cursor.close();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    loading = false;
                    // With page n holding (n + 1) * 50 rows: page 1 returning 100 rows leaves
                    // hasMore true, while 73 rows sets it false and paging stops.
                    hasMore = result.first >= DBQueryHelper.getLimitForPage(loadPage);
                    // Runs before items is cleared, because it reads the old groups' expanded
                    // state.
                    keepExpandState(result.second);
                    items.clear();
                    items.addAll(result.second);
                    mView.hideLoading(false);
                    mView.displayItems(items);
                    mView.displayEmptyState(items.isEmpty());
                    mView.displayUnreadIndex(hasUnread());
                    onEventsLoaded(items);
                }, throwable -> {
                    // On error the old items and hasMore stay as they were.
                    loading = false;
                    mView.hideLoading(false);
                    showErrorMessage(throwable);
                }));
    }

    /**
     * Groups are matched by the URI of their first event. If an expanded old group started with
     * the same event URI as a loaded group, that loaded group opens expanded. Groups without
     * events never match.
     */
    private void keepExpandState(ArrayList<EventExpandedItem> loaded) {
        for (EventExpandedItem old : items) {
            if (!old.isExpand()) continue;
            EventItem key = first(old);
            for (EventExpandedItem item : loaded) {
                EventItem candidate = first(item);
                if (key != null && candidate != null && key.getUri().equals(candidate.getUri())) {
                    item.setExpand(true);
                }
            }
        }
    }

    /**
     * The group's own event, else its first child, else null for a group with neither.
     */
    private static EventItem first(EventExpandedItem item) {
        if (item.getEventItem() != null) return item.getEventItem();
        return item.getChildEventItems().isEmpty() ? null : item.getChildEventItems().get(0);
    }

    /**
     * True if any group or any of its children is unread; an empty list gives false.
     */
    private boolean hasUnread() {
        for (EventExpandedItem item : items) {
            if (!item.isRead()) return true;
            for (EventItem child : item.getChildEventItems()) {
                if (!child.isRead()) return true;
            }
        }
        return false;
    }

    /** childPosition -1 is the group's own event. */
    protected EventItem getEvent(int groupPosition, int childPosition) {
        // Positions outside items give null, and the click handlers then return without acting.
        if (groupPosition < 0 || groupPosition >= items.size()) return null;
        EventExpandedItem group = items.get(groupPosition);
        if (childPosition < 0) return group.getEventItem();
        return childPosition < group.getChildEventItems().size() ? group.getChildEventItems().get(childPosition) : null;
    }

    /**
     * Only toggles the stored flag; redrawing is left to the caller.
     */
    public void expandedEventClicked(int position) {
        if (position >= 0 && position < items.size()) {
            items.get(position).setExpand(!items.get(position).isExpand());
        }
    }

    /** Chats open the relationship's chat, every other event its details (answered as request 59). */
    public void eventClicked(int groupPosition, int childPosition, String source) {
        EventItem event = getEvent(groupPosition, childPosition);
        if (event == null) {
            return;
        }
        // The picked relationship is stored before navigating; an event without a relation id
        // leaves the previous choice in place.
        if (event.getRelationId() != null) {
            PrefsUtils.setPickedRelationshipId(event.getRelationId());
        }
        if ("T".equals(event.getType())) {
            router.navigateToChat();
        } else {
            router.navigateToItemDetails(event.getType(), Uri.parse(event.getUri()), event.getItemId(), source);
        }
    }

    /** A long press on an email that may be deleted offers to delete it. */
    public boolean eventLongClicked(EventItem eventItem) {
        // Needs an attached view; other types, or emails that may not be deleted, return false so
        // the caller can handle the press itself.
        if ("E".equals(eventItem.getType()) && eventItem.canDelete()) {
            mView.displayDeleteEmailEventDialog(eventItem.getItemId());
            return true;
        }
        return false;
    }

    public void flagClicked(int groupPosition, int childPosition) {
        final EventItem event = getEvent(groupPosition, childPosition);
        if (event == null) {
            return;
        }
        // The new value is computed now but applied locally only after the interactor completes;
        // on error the event keeps its old flag.
        final boolean flagged = !event.isFlagged();
        mCompositeDisposable.add(dashboardInteractor.updateFlaggedInd(event.getType(), event.getItemId(), flagged)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    // event is the object held inside items, so redisplaying items shows the
                    // change.
                    event.setFlagged(flagged);
                    mView.displayItems(items);
                }, this::showErrorMessage));
    }

    public void itemDetailsResultReturned(boolean changed) {
        // Reloads the current pages whatever the details screen reported.
        load(false);
    }

    public void setInternetConnected(boolean connected) {
        // Only a false-to-true change reloads: true then true does nothing, false then true
        // reloads.
        boolean reconnected = connected && !internetConnected;
        internetConnected = connected;
        if (reconnected) {
            load(false);
        }
    }

    protected String filterId() {
        String type = PrefsUtils.getPickedRelationshipType();
        // With no picked relationship type stored, the filter is RELATIONSHIP_OTHER.
        return type != null ? type : "RELATIONSHIP_OTHER";
    }

    protected static String[] args(String... values) {
        // Returns the varargs array itself, for building selection arguments.
        return values;
    }
}
