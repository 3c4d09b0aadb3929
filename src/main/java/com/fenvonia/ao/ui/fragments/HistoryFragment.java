/*
 * History list of the relationship picked in preferences. onCreate injects a HISTORY presenter for
 * the picked id, titles the action bar with the picked name, and enables the options menu whose
 * filter item opens the filter dialog. Paging, opening, flagging and deleting all come from
 * DashboardListFragment.
 */
package com.fenvonia.ao.ui.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.DashboardPresenter;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.DashboardType;
import com.fenvonia.ao.clean_architecture.presentation.di.module.dashboard.DashboardModule;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.eventdescriptor.EventDescriptor;
import com.fenvonia.ao.utils.filters.HistoryFiltersDialog;

import javax.inject.Inject;

/** The whole history of the picked relationship, page by page, with filters. */
public class HistoryFragment extends DashboardListFragment {

    @Inject
    DashboardPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the filter item never appears.
        setHasOptionsMenu(true);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent().plusDashboardComponent(
                new DashboardModule(new EventDescriptor(getActivity()), DashboardType.HISTORY, PrefsUtils.getPickedRelationshipId()))
                .inject(this);
        ((BaseActivity) getActivity()).setActionBarTitle(PrefsUtils.getPickedRelationshipName());
    }

    @Override
    protected DashboardPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected String getEventSource() {
        // The class's simple name is the source string passed with every opened event.
        return HistoryFragment.class.getSimpleName();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_history, menu);
        // The item's title is replaced with the localised string instead of the one in the menu
        // resource.
        menu.findItem(R.id.menu_item_history_filter).setTitle(getLocalisedString(R.string.filter_title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_history_filter) {
            // Unlike the dashboard tab, the filter id comes from the presenter and the flag is
            // true. After a change only the presenter is told.
            HistoryFiltersDialog.show(getActivity(), presenter.getFilterId(), true, presenter::filtersChanged);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
