/*
 * Presenter for one relationship's event dashboard, queried through the relationship history URI
 * without search. When relationId is the user's own area, the stored solo relationship id, the
 * filter is fixed. After each load the view is then told to show the chat action when a chat event
 * appears, and the vault action when a file event appears, each at most once. For any other
 * relationship the filter is the picked relationship type and onEventsLoaded does nothing.
 */
package com.fenvonia.ao.clean_architecture.presentation.dashboard.contact_dashboard;

import android.content.ContentResolver;
import android.database.Cursor;

import com.fenvonia.ao.clean_architecture.domain.dashboard.DashboardInteractor;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.BaseDashboardPresenter;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.DashboardType;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.DashboardItemMapper;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.EventExpandedItem;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.EventItem;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.pubnub.models.NotifyContactAndDashboardListsPubnubEvent;
import com.fenvonia.ao.utils.PrefsUtils;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;

/** Events of one relationship, or of the user's own area, for its dashboard. */
public class ContactActionDashboardPresenter extends BaseDashboardPresenter<ContactActionDashboardView> {

    /**
     * Once set, these stay true for the presenter's life, so each action is announced to the view
     * at most once.
     */
    private boolean chatShown;
    private boolean vaultShown;

    public ContactActionDashboardPresenter(ResourceManager resourceManager, DashboardInteractor dashboardInteractor,
                                           DashboardItemMapper mapper,
                                           PublishSubject<NotifyContactAndDashboardListsPubnubEvent> notifyContactListPublishSubject,
                                           Router router, DashboardType dashboardType, String relationId) {
        super(resourceManager, dashboardInteractor, mapper, notifyContactListPublishSubject, router, dashboardType, relationId);
    }

    private boolean isMyArea() {
        // A null relationId never counts as the user's own area.
        return relationId != null && relationId.equals(PrefsUtils.getSoloRelId());
    }

    @Override
    protected Cursor query(ContentResolver resolver, int page) {
        // The user's own area always uses its fixed filter and ignores the picked relationship
        // type.
        String filter = isMyArea() ? "RELATIONSHIP_TYPE_MY_OFFICE" : filterId();
        return resolver.query(AoContract.ConverseHistoryListContract.buildRelHistoryUri(relationId, String.valueOf(page)),
                null, null, new String[]{filter}, null);
    }

    @Override
    protected boolean showRelationTitles() {
        // Rows of a single relationship carry no relationship headings.
        return false;
    }

    /** In the user's own area, chat and vault actions show once such events exist. */
    @Override
    protected void onEventsLoaded(ArrayList<EventExpandedItem> events) {
        if (!isMyArea()) {
            return;
        }
        for (EventExpandedItem group : events) {
            // A copy, so adding the group's own event leaves the group's child list unchanged.
            ArrayList<EventItem> all = new ArrayList<>(group.getChildEventItems());
            if (group.getEventItem() != null) all.add(group.getEventItem());
            for (EventItem event : all) {
                // The else-if lets one event trigger at most one action. A group whose children
                // include a T and an F event triggers both in the same load.
                if (!chatShown && "T".equals(event.getType())) {
                    chatShown = true;
                    mView.setContactActionVisibility("T");
                } else if (!vaultShown && ("F".equals(event.getType()) || "CFA".equals(event.getType()))) {
                    vaultShown = true;
                    mView.setContactActionVisibility("F");
                }
            }
        }
    }
}
