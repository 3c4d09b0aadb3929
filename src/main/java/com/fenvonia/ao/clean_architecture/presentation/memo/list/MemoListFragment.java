/*
 * Shows the memo list in a RecyclerView and passes every user action to an injected
 * MemoListPresenter: taps, long-presses, the add menu item, search text, swipe refresh and the
 * delete dialog result. The presenter answers through the MemoListView methods this fragment
 * implements. The presenter is injected and attached in onCreate, before any views exist, and
 * detached in onDestroy. presenter.viewCreated is called only after the views and adapter are set
 * up, because its first callbacks show loading and then memos. When the memo screen returns, the
 * fragment marks the list as changed and starts an events refresh. The list reloads later, when
 * onConvHistoryLoaded reaches presenter.updateMemos.
 */
package com.fenvonia.ao.clean_architecture.presentation.memo.list;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.data.converse_history.ConverseHistoryService;
import com.fenvonia.ao.clean_architecture.presentation.di.module.memo.MemoModule;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.AlertDialogFragment;
import com.fenvonia.ao.clean_architecture.presentation.dialogs.alert.base.DialogArgumentsBuilder;
import com.fenvonia.ao.clean_architecture.presentation.memo.entities.Memo;
import com.fenvonia.ao.eventbus.historyevents.ConvHistoryLoadedEvent;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.fenvonia.ao.ui.views.HelveticaNeueTextView;
import com.fenvonia.ao.utils.Drawing;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.ProgressManager;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;

public class MemoListFragment extends BaseFragment implements MemoListView, MemoListAdapter.OnMemoActionListener, SwipeRefreshLayout.OnRefreshListener {

    // Request code of the memo screen
    private static final int MEMO_REQUEST_CODE = 71;
    // Request code of the delete confirmation dialog
    private static final int DELETE_CONFORMATION_REQUEST_CODE = 77;
    // Result code the confirmation dialog returns for the positive button
    private static final int DIALOG_RESULT_POSITIVE = 1;

    @Inject
    MemoListPresenter presenter;

    private RecyclerView rvMemos;
    private HelveticaNeueTextView htvEmptyState;
    private MemoListAdapter adapter;
    private MenuItem miAddMemo;
    private SwipeRefreshLayout srlLoading;
    private androidx.appcompat.widget.SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusMemoComponent(new MemoModule(false, null))
                .inject(this);
        // The view is attached while no views exist yet. Any presenter callback that touches a
        // widget must therefore arrive after onViewCreated.
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_memo_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initListComponents();
        setListener();
        // applyTheme has an empty body, so passing null is harmless here.
        applyTheme(null);
        setHasOptionsMenu(true);
        // This is called last, so srlLoading, htvEmptyState and the adapter already exist when the
        // presenter's callbacks arrive.
        presenter.viewCreated();
    }

    private void findViews(final View view) {
        htvEmptyState = (HelveticaNeueTextView) view.findViewById(R.id.htv_empty_state);
        rvMemos = (RecyclerView) view.findViewById(R.id.rv_memos);
        srlLoading = (SwipeRefreshLayout) view.findViewById(R.id.srl_memo);
    }

    private void initListComponents() {
        // The fragment is the adapter's OnMemoActionListener, so row taps and long-presses come
        // back to onMemoClick and onMemoLongClick.
        adapter = new MemoListAdapter(this, mLocalisationManager);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvMemos.setLayoutManager(llm);
        rvMemos.setAdapter(adapter);
    }

    private void setListener() {
        srlLoading.setOnRefreshListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_memo_list, menu);
        miAddMemo = menu.findItem(R.id.menu_add_memo);
        // The icon becomes a selector that uses the theme's disabled colour and its normal colour.
        miAddMemo.setIcon(Drawing.createDrawableSelector(getActivity(), R.drawable.ic_add, mThemeManager.getColorDisabled(), mThemeManager.getColor()));
        initSearchView(menu);
    }
    private void initSearchView(final Menu menu) {
        final MenuItem miSearchMemo = menu.findItem(R.id.menu_search_memo);
        searchView = (androidx.appcompat.widget.SearchView) miSearchMemo.getActionView();
        searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clearing focus takes the cursor out of the field. Returning false leaves
                // SearchView to do its default submit handling.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change starts a new load filtered by newText. When the field is
                // cleared this is an empty string.
                presenter.searchChanged(newText);
                return false;
            }
        });

        searchView.setOnCloseListener(() -> {
            // Submitting an empty query fires onQueryTextChange with "", so the list reloads
            // without a filter before the view closes. Returning false lets SearchView close in
            // its normal way.
            searchView.setQuery("", true);
            return false;
        });

        // The flag is ORed in so the existing IME options are kept. It stops the keyboard from
        // opening its full-screen extract editor.
        searchView.setImeOptions(searchView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Without this limit SearchView keeps its default maximum width and does not stretch
        // across the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // These are the search and close icons inside SearchView. Both are tinted with the theme
        // colour below.
        ImageView searchButtonImage = (ImageView) searchView.findViewById(R.id.search_button);

        ImageView closeBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);

        searchButtonImage.setColorFilter(mThemeManager.getColor());
        closeBtn.setColorFilter(mThemeManager.getColor());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_add_memo:
                // An account marked "N" cannot create memos: a dialog is shown and the click is
                // not consumed. A null value is allowed through.
                if (PrefsUtils.getAccountActive() != null && PrefsUtils.getAccountActive().equals("N")) {
                    showAccountInactiveDialog();
                    return false;
                }

                presenter.createNewMemoClicked();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked. Any return from the memo screen clears the open guard
        // and marks the list as changed. The reload itself waits for updateMemos.
        if (requestCode == MEMO_REQUEST_CODE) {
            presenter.memoClosed();
            presenter.memoModified();
            ConverseHistoryService.refreshEvents(getActivity());
        } else if (requestCode == DELETE_CONFORMATION_REQUEST_CODE) {
            // Only the positive button deletes. The memo id was stored in the presenter when the
            // dialog was opened.
            if (resultCode == DIALOG_RESULT_POSITIVE) {
                presenter.deleteMemoConfirmed();
            }
        }
    }

    /**
     * MemoListActivity calls this directly as well as through the EventBus subscription.
     * updateMemos reloads only when the presenter has marked the list as changed.
     */
    @Subscribe
    public void onConvHistoryLoaded(ConvHistoryLoadedEvent event) {
        presenter.updateMemos();
    }

    @Override
    public void applyTheme(GetCompanyThemeResult event) {

    }

    @Override
    public boolean isSupportingInternetStateBar() {
        return true;
    }


    @Override
    public Context context() {
        return getActivity();
    }

    @Override
    public void showLoading(boolean swipe) {
        // With swipe false the pull-to-refresh spinner is shown. With swipe true ProgressManager
        // is shown instead, as in the first load from viewCreated.
        if (!swipe) {
            srlLoading.setRefreshing(true);
        } else {
            ProgressManager.show(getActivity());
        }
    }

    @Override
    public void hideLoading(boolean swipe) {
        // Both indicators are hidden whatever the argument is, so the one that was shown is always
        // cleared.
        srlLoading.setRefreshing(false);
        ProgressManager.dismiss();
    }

    @Override
    public void showSucceededMessage(String message) {
        showSuccessMessage(message);
    }

    @Override
    public void showErrorMessage(String error) {
        showErrorWithoutAction(error);
    }

    @Override
    public void showNoInternetError() {
        // This reuses the internet state bar by reporting a DISCONNECTED state.
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Override
    public void showUrlNotFoundError() {
        showUrlNotFoundDialog();
    }


    @Override
    public void onMemoClick(final Memo memo) {
        presenter.memoClicked(memo);
    }

    @Override
    public void onMemoLongClick(final String id) {
        presenter.deleteMemoClicked(id);
    }

    @Override
    public void showMemos(List<Memo> memos, boolean isFullReload) {
        adapter.setMemos(memos);
        if (isFullReload) {
            // Full reloads come after refreshes and memo changes, and they jump back to the first
            // row.
            rvMemos.scrollToPosition(0);
        }
    }


    @Override
    public void setEmptyStateVisibility(boolean isVisible) {
        htvEmptyState.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void displayDeleteConformationDialog() {
        final DialogArgumentsBuilder builder = DialogArgumentsBuilder.builder(mLocalisationManager);
        builder.setTitle(mLocalisationManager.getValueIfExists(R.string.msg_delete_conformation))
                .setMessage(mLocalisationManager.getValueIfExists(R.string.n_delete_memo_conformation_message))
                .setPositiveButtonMessage(R.string.misc_delete)
                .setNegativeButtonMessage(R.string.misc_cancel);

        final AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        alertDialogFragment.setArguments(builder.getArguments());
        // The dialog is targeted at this fragment with DELETE_CONFORMATION_REQUEST_CODE, which
        // onActivityResult checks when a result arrives.
        alertDialogFragment.setTargetFragment(this, DELETE_CONFORMATION_REQUEST_CODE);
        alertDialogFragment.show(getFragmentManager(), AlertDialogFragment.TAG);
    }

    @Override
    public void updateMemo(int pos) {
        adapter.updateMemo(pos);
    }

    @Override
    public void onRefresh() {
        // The presenter shows the spinner and marks the list as changed, and the events refresh is
        // started here. The actual reload comes from updateMemos.
        presenter.onRefreshCalled();
        ConverseHistoryService.refreshEvents(getActivity());
    }

}
