/*
 * Main-screen dashboard tab: it injects a DASHBOARD presenter for the solo relationship id and
 * feeds it search text and filter changes from the host activity's toolbar. The host uses the
 * public queryTextListener, mSearchSuggestionsListener and mSuggestionsAdapter. It is reached back
 * through OnMainActivityActionListener, when it implements that. Suggestions come from stored
 * history searches through the content resolver. From the second onResume on, the conversation
 * history is refreshed so the list catches up with changes made elsewhere.
 */
package com.fenvonia.ao.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.data.converse_history.ConverseHistoryService;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.DashboardPresenter;
import com.fenvonia.ao.clean_architecture.presentation.dashboard.DashboardType;
import com.fenvonia.ao.clean_architecture.presentation.di.module.dashboard.DashboardModule;
import com.fenvonia.ao.provider.AoContract;
import com.fenvonia.ao.ui.OnMainActivityActionListener;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.eventdescriptor.EventDescriptor;
import com.fenvonia.ao.utils.filters.HistoryFiltersDialog;

import javax.inject.Inject;

/**
 * The main screen's dashboard: events of every relationship but the user's own area, with
 * search (and suggestions from earlier searches) and filters from the main toolbar.
 */
public class DashboardTabFragment extends DashboardListFragment {

    @Inject
    DashboardPresenter presenter;

    private OnMainActivityActionListener mListener;
    private boolean mShownBefore;

    /**
     * Created with no cursor. Each filter pass replaces its cursor with querySuggestions for the
     * typed text.
     */
    public SimpleCursorAdapter mSuggestionsAdapter;

    public final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // A submit passes true and typing passes false. Only a submit also clears the search
            // focus.
            presenter.searchQueryChanged(query, true);
            if (mListener != null) mListener.clearSearchFocus();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            presenter.searchQueryChanged(newText, false);
            return true;
        }
    };

    public final SearchView.OnSuggestionListener mSearchSuggestionsListener = new SearchView.OnSuggestionListener() {
        @Override
        public boolean onSuggestionSelect(int position) {
            // Returning false leaves selection by keyboard to the SearchView's default handling.
            return false;
        }

        @Override
        public boolean onSuggestionClick(int position) {
            // Only the row position is handed to the host. Returning true stops SearchView from
            // rewriting the query from the suggestion itself.
            if (mListener != null) mListener.setSearchSuggestionQuery(position);
            return true;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without this interface leaves mListener null, and every use in this class checks
        // for that.
        if (context instanceof OnMainActivityActionListener) {
            mListener = (OnMainActivityActionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent().plusDashboardComponent(
                new DashboardModule(new EventDescriptor(getActivity()), DashboardType.DASHBOARD, PrefsUtils.getSoloRelId())).inject(this);
        mSuggestionsAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[]{"query_text"}, new int[]{android.R.id.text1}, 0);
        // A null constraint becomes the empty prefix. The LIKE pattern is then just "%", which
        // matches every stored query.
        mSuggestionsAdapter.setFilterQueryProvider(constraint -> querySuggestions(constraint == null ? "" : constraint.toString()));
    }

    /**
     * As a relationship's dashboard does: shown again (back in front, or back from another screen), the history's
     * changes are fetched and the list shows them. The first showing leaves the history to its first load.
     */
    @Override
    public void onResume() {
        super.onResume();
        // False on the first resume, so resume one only sets the flag. Resume two and later
        // trigger the refresh.
        if (mShownBefore) {
            ConverseHistoryService.refreshEvents(getActivity());
        }
        mShownBefore = true;
    }

    private Cursor querySuggestions(String text) {
        // Typing "ab" selects rows whose query_text matches LIKE "ab%", newest first because _id
        // is sorted descending.
        return getActivity().getContentResolver().query(
                AoContract.SearchQueriesContract.buildUri(AoContract.SearchQueriesContract.HISTORY_SEARCH),
                new String[]{"_id", "query_text"}, "query_text LIKE ?", new String[]{text + "%"}, "_id DESC");
    }

    @Override
    protected DashboardPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected String getEventSource() {
        // Sent with every eventClicked call so the presenter can tell this list from the history
        // list.
        return "PREFIX_BOTTOM_TAB_0";
    }

    public void setSearchModeClosed() {
        // Lets the host reset the presenter's search state when the toolbar search is closed.
        presenter.searchClosed();
    }

    @Override
    public void displayUnreadIndex(boolean showDot) {
        if (mListener != null) {
            // The unread dot lives in the host activity. Without a listener the dot is not
            // updated.
            mListener.displayUnreadIndex(showDot, false);
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.iv_dashboard_action_filters) {
            // Uses the fixed dashboard filter id. After a change the presenter is told first, then
            // the host refreshes its filter view.
            HistoryFiltersDialog.show(getActivity(), DashboardPresenter.DASHBOARD_FILTER_ID, false, () -> {
                presenter.filtersChanged();
                if (mListener != null) mListener.updateFilterViewState();
            });
        }
    }
}
