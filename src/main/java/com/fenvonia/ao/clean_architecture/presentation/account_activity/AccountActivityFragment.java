/*
 * Fragment that shows the account activity list and acts as the view for AccountActivityPresenter.
 * The presenter comes from a Dagger subcomponent and is attached in onCreate, before any view
 * exists, and detached in onDestroy. Lifecycle, pull-to-refresh and connectivity changes are
 * forwarded to the presenter. The view callbacks only toggle the progress bar, the empty-state
 * text and the swipe-refresh container, and pass items to the adapter.
 */
package com.fenvonia.ao.clean_architecture.presentation.account_activity;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.account_activity.entity.AccountActivityItem;
import com.fenvonia.ao.clean_architecture.presentation.di.module.account_activity.AccountActivityModule;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;

import java.util.List;

import javax.inject.Inject;

public class AccountActivityFragment extends BaseFragment implements AccountActivityView, SwipeRefreshLayout.OnRefreshListener {


    @Inject
    AccountActivityPresenter presenter;
    private ProgressBar mPbLoad;
    private SwipeRefreshLayout mSrlRefreshData;
    private TextView mTvEmptyState;
    private RecyclerView mRvActivity;
    private AccountActivityAdapter mAdapter;

    /**
     * Injection has to run before attachView because presenter is null until the subcomponent
     * fills the field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusAccountActivityComponent(new AccountActivityModule())
                .inject(this);

        presenter.attachView(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_activity, container, false);
    }

    /**
     * Steps run in this order because presenter callbacks such as showActivityList and hideLoading
     * use mAdapter and mSrlRefreshData, which are null until findViews and initListComponents have
     * run.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        setListeners();
        initListComponents();
        presenter.viewCreated();
    }

    private void findViews(View view) {
        mPbLoad = view.findViewById(R.id.pb_load_activity_info);
        mRvActivity = view.findViewById(R.id.rv_activity_info);
        mTvEmptyState = view.findViewById(R.id.tv_activity_info_empty_state);
        mSrlRefreshData = view.findViewById(R.id.srl_activity_info);
    }

    private void setListeners() {
        mSrlRefreshData.setOnRefreshListener(this);
    }

    /**
     * A vertical, non-reversed list, so the adapter's first item is shown at the top.
     */
    private void initListComponents() {
        mAdapter = new AccountActivityAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        mRvActivity.setLayoutManager(linearLayoutManager);
        mRvActivity.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching here lets the presenter release the view only at the end of the fragment's
        // life, not when its views are torn down.
        presenter.detachView();
    }

    /**
     * Connectivity hooks from BaseFragment; a connected state is what starts the first load in the
     * presenter.
     */
    @Override
    protected void onConnectedState() {
        presenter.internetStateConnected();
    }

    @Override
    protected void onDisconnectedState() {
        presenter.internetStateDisconnected();
    }

    /**
     * No theming is applied on this screen.
     */
    @Override
    public void applyTheme(GetCompanyThemeResult theme) {

    }

    @Override
    public void onRefresh() {
        presenter.onRefresh();
    }

    @Override
    public Context context() {
        return getActivity();
    }

    /**
     * The userCanSee argument is ignored; the progress bar is shown in every case.
     */
    @Override
    public void showLoading(boolean userCanSee) {
        mPbLoad.setVisibility(View.VISIBLE);
    }

    /**
     * Also stops the swipe-refresh spinner, which onRefresh started, so one call ends both loading
     * indicators.
     */
    @Override
    public void hideLoading(boolean userCanSee) {
        mPbLoad.setVisibility(View.GONE);
        mSrlRefreshData.setRefreshing(false);
    }

    @Override
    public void showSucceededMessage(String message) {
        showSuccessMessage(message);
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        showErrorWithoutAction(errorMessage);
    }

    /**
     * Reuses the base class's disconnected-state handling instead of showing a separate error.
     */
    @Override
    public void showNoInternetError() {
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Override
    public void showUrlNotFoundError() {
        showUrlNotFoundDialog();
    }

    @Override
    public void showEmptyState(boolean showState) {
        if (showState) {
            mTvEmptyState.setVisibility(View.VISIBLE);
        } else {
            mTvEmptyState.setVisibility(View.GONE);
        }
    }

    /**
     * The container is made visible again because hideActivityList may have hidden it after an
     * earlier empty result; isFirstPage is passed to the adapter unchanged.
     */
    @Override
    public void showActivityList(List<AccountActivityItem> activityList, String ipAddress, boolean isFirstPage) {
        mSrlRefreshData.setVisibility(View.VISIBLE);
        mAdapter.addActivity(activityList, ipAddress, isFirstPage);
    }

    @Override
    public void hideActivityList() {
        mSrlRefreshData.setVisibility(View.GONE);
    }

    @Override
    public boolean isSupportingInternetStateBar() {
        return true;
    }


}
