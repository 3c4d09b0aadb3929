/*
 * Base for event lists whose subclasses supply only the presenter and the source string sent with
 * opened events. The presenter drives the list through the DashboardView callbacks: initAdapter
 * builds the adapter, displayItems and displayEmptyState update it, and adapter clicks come back
 * through OnDashboardActionListener with their positions. Deleting an email goes through a
 * delegate that lives from onCreate to onDestroy and finishes the deletion when the confirmation
 * result arrives. Connectivity changes are pushed to both the presenter and the delegate.
 */
package com.fenvonia.ao.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.converse_history.email_delete.ConverseHistoryDeleteEmailDelegate;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.DashboardAdapter;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.DashboardPresenter;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.DashboardView;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.OnDashboardActionListener;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.EventExpandedItem;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.entities.EventItem;
import com.fenvonia.ao.eventbus.historyevents.ConvHistoryLoadedEvent;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;

import java.util.ArrayList;

/**
 * A list of history events in dashboard groups (the dashboard tab and a relationship's history):
 * paging, expanding, opening, flagging and deleting emails.
 */
public abstract class DashboardListFragment extends BaseFragment implements DashboardView, OnDashboardActionListener,
        ConverseHistoryDeleteEmailDelegate.ConverseHistoryDeleteEmail {

    private RecyclerView mRvEvents;
    private TextView mTvEmptyMessage;
    /**
     * Null until the presenter calls initAdapter. applyTheme checks for that, while displayItems
     * assumes initAdapter already ran.
     */
    private DashboardAdapter mAdapter;
    /**
     * Created in onCreate and detached in onDestroy, so it outlives view recreation, unlike the
     * presenter's attachment.
     */
    private ConverseHistoryDeleteEmailDelegate mDeleteEmailDelegate;

    protected abstract DashboardPresenter getPresenter();

    /** Tells where an opened event was opened from. */
    protected abstract String getEventSource();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment implements ConverseHistoryDeleteEmail. The delegate can therefore report a
        // deleted message back through receiveMessageDeletedEvent.
        mDeleteEmailDelegate = new ConverseHistoryDeleteEmailDelegate(this, mLocalisationManager, this);
        mDeleteEmailDelegate.onAttach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRvEvents = view.findViewById(R.id.rv_dashboard_events);
        mTvEmptyMessage = view.findViewById(R.id.tv_dashboard_empty_message);
        mTvEmptyMessage.setText(getLocalisedString(R.string.n_dashboard_empty_message));
        mRvEvents.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The presenter is attached per view: attached here and detached in onDestroyView, so it
        // does not call into a destroyed view. viewCreated comes after attachView so the presenter
        // can already call initAdapter and the display methods on a live view.
        getPresenter().attachView(this);
        getPresenter().viewCreated();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getPresenter().detachView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDeleteEmailDelegate.onDetach();
    }

    @Override
    public void applyTheme(GetCompanyThemeResult event) {
        // The adapter was given the theme manager, so rebinding every row lets it pick up the new
        // theme. Before initAdapter there is nothing to repaint.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /** New history pages were stored: the list shows them. */
    public void onConvHistoryLoaded(ConvHistoryLoadedEvent event) {
        // The event can arrive while the view is gone. The presenter is then detached, and a
        // reload would have no view to fill.
        if (getPresenter() != null && getView() != null) {
            getPresenter().reloadEvents(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 57 deletes the email held by the delegate, but only when the result code is
        // 1. Code 59 tells the presenter whether the opened item returned RESULT_OK. Every other
        // code goes to the base class.
        if (requestCode == 57) {
            if (resultCode == 1) {
                mDeleteEmailDelegate.deleteEmail();
            }
        } else if (requestCode == 59) {
            getPresenter().itemDetailsResultReturned(resultCode == android.app.Activity.RESULT_OK);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onConnectedState() {
        // The presenter and the delegate keep separate connectivity state, so each change is
        // pushed to both.
        getPresenter().setInternetConnected(true);
        mDeleteEmailDelegate.setInternetConnected(true);
    }

    @Override
    protected void onDisconnectedState() {
        getPresenter().setInternetConnected(false);
        mDeleteEmailDelegate.setInternetConnected(false);
    }

    @Override
    public void initAdapter(ArrayList<EventExpandedItem> events) {
        // The flag permission is read once here. A change takes effect only when the presenter
        // calls initAdapter again.
        mAdapter = new DashboardAdapter(events, this, mThemeManager, mUserController.canFlagNotification());
        mRvEvents.setAdapter(mAdapter);
    }

    @Override
    public void displayItems(ArrayList<EventExpandedItem> events) {
        // Requires initAdapter to have run first, or mAdapter is still null.
        mAdapter.setEvents(events);
    }

    @Override
    public void displayEmptyState(boolean mustDisplay) {
        mTvEmptyMessage.setVisibility(mustDisplay ? View.VISIBLE : View.GONE);
    }

    @Override
    public void displayDeleteEmailEventDialog(String id) {
        mDeleteEmailDelegate.displayDeleteConformationDialog(id);
    }

    @Override
    public void displayUnreadIndex(boolean showDot) {
    }

    @Override
    public void updateEvents(boolean reload) {
        getPresenter().reloadEvents(false);
    }

    @Override
    public void receiveMessageDeletedEvent(String messageId) {
        // A message deleted through the delegate disappears by reloading the whole list, not by
        // removing one row.
        getPresenter().reloadEvents(false);
    }

    @Override
    public void onDashboardExpandEventClick(int position) {
        getPresenter().expandedEventClicked(position);
    }

    @Override
    public void onDashboardEventClick(int groupPosition, int childPosition) {
        // The subclass's source string travels with the click, so the presenter can tell which
        // list opened the event.
        getPresenter().eventClicked(groupPosition, childPosition, getEventSource());
    }

    @Override
    public boolean onDashboardEventLongClick(EventItem eventItem) {
        // The presenter's answer is returned as is and decides whether the long click counts as
        // handled.
        return getPresenter().eventLongClicked(eventItem);
    }

    @Override
    public void onFlagClick(int groupPosition, int childPosition) {
        getPresenter().flagClicked(groupPosition, childPosition);
    }

    @Override
    public void onBottomReached() {
        // Called by the adapter on reaching the bottom. The presenter loads the next page from its
        // current offset.
        getPresenter().loadEventsWithOffset();
    }

    @Override
    public void hideLoading(boolean userCanSee) {
        // While the initial setup progress is shown it is left alone; otherwise the shared
        // progress is dismissed. userCanSee plays no part.
        if (!PrefsUtils.isInitialSetupProgressShown()) {
            ProgressManager.dismiss();
        }
    }

    @Override
    public boolean isSupportingInternetStateBar() {
        return true;
    }
}
