/*
 * Shows the user's usage figures (files stored, emails sent and received, notes made, storage
 * used) with a circular storage gauge, an optional allowance line and pull-to-refresh. In onCreate
 * the fragment injects its presenter and attaches itself; in onViewCreated it looks up its views,
 * applies theme colors and then asks the presenter to load. The presenter pushes formatted strings
 * back through the UserUsageView setters. Refresh swipes and reconnection are forwarded to the
 * presenter, and the view is detached in onDestroy.
 */
package com.fenvonia.ao.clean_architecture.presentation.storage_usage;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.di.module.storage_usage.UserUsageModule;
import com.fenvonia.ao.eventbus.themingevents.GetCompanyThemeResult;
import com.fenvonia.ao.ui.fragments.base.BaseFragment;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import javax.inject.Inject;

public class UserUsageFragment extends BaseFragment implements UserUsageView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Filled by the component injection in onCreate and null before it.
     */
    @Inject
    UserUsagePresenter presenter;
    private SwipeRefreshLayout srlRefreshData;
    private ProgressBar pbLoad;
    private TextView tvEmptyState;

    //region Views
    private TextView tvFilesStored;
    private TextView tvEmailSent;
    private TextView tvEmailReceived;
    private TextView tvNotesMade;
    private TextView tvStorageUsed;
    private TextView tvStorageUsedUnit;
    private TextView tvStorageAllowance;
    private CircularProgressBar cprStorageUsed;
    //endregion

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection must come before attachView, because presenter is null until inject returns.
        super.onCreate(savedInstanceState);
        ((AOApplication) getActivity().getApplication()).getApplicationComponent()
                .plusUserUsageComponent(new UserUsageModule())
                .inject(this);
        // Attached before any view exists; the setters the presenter calls need the views that
        // onViewCreated finds.
        presenter.attachView(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_storage_usage, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, because the listener, title and theme steps dereference the
        // fields it fills.
        findViews(view);
        setListeners();
        init(view);
        // Passing null works because applyTheme reads only mThemeManager and ignores its argument.
        applyTheme(null);

        // The load starts last, so the presenter's setters find every view ready.
        presenter.viewCreated();
    }

    private void findViews(View parent) {
        pbLoad = parent.findViewById(R.id.pb_load_storage_usage_info);
        tvEmptyState = parent.findViewById(R.id.tv_storage_usage_empty_state);
        srlRefreshData = parent.findViewById(R.id.srl_storage_usage);
        tvFilesStored = parent.findViewById(R.id.htv_file_stored);
        tvEmailSent = parent.findViewById(R.id.htv_email_sent);
        tvEmailReceived = parent.findViewById(R.id.htv_email_received);
        tvNotesMade = parent.findViewById(R.id.htv_notes_made);
        tvStorageUsed = parent.findViewById(R.id.tv_storage_used);
        tvStorageUsedUnit = parent.findViewById(R.id.tv_storage_used_unit);
        tvStorageAllowance = parent.findViewById(R.id.tv_storage_allowance);
        cprStorageUsed = parent.findViewById(R.id.cpb_storage);
    }

    private void setListeners() {
        srlRefreshData.setOnRefreshListener(this);
    }

    private void init(View parent) {
        // Expects the title background to be a GradientDrawable; any other drawable makes the cast
        // throw ClassCastException.
        GradientDrawable background = (GradientDrawable) parent.findViewById(R.id.v_title_background).getBackground();
        background.setColor(mThemeManager.getColor());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the attachView call in onCreate.
        presenter.detachView();
    }

    @Override
    protected void onConnectedState() {
        // Reconnection handling is left to the presenter, which reloads only after its first load
        // attempt has finished.
        presenter.internetStateConnected();
    }

    @Override
    public void onRefresh() {
        presenter.onRefresh();
    }

    @Override
    public void applyTheme(@Nullable GetCompanyThemeResult result) {
        cprStorageUsed.setProgressBarColor(mThemeManager.getColor());
        // The track stays a fixed light gray while the progress arc follows the theme color.
        cprStorageUsed.setBackgroundProgressBarColor(getResources().getColor(R.color.scheme_color_light_gray));

        tvFilesStored.setTextColor(mThemeManager.getColor());
        tvEmailSent.setTextColor(mThemeManager.getColor());
        tvEmailReceived.setTextColor(mThemeManager.getColor());
        tvNotesMade.setTextColor(mThemeManager.getColor());
        tvStorageUsed.setTextColor(mThemeManager.getColor());
        tvStorageUsedUnit.setTextColor(mThemeManager.getColor());
    }

    @Override
    public Context context() {
        return getActivity();
    }

    @Override
    public void showLoading(boolean showToolbar) {
        pbLoad.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading(boolean hideToolbar) {
        pbLoad.setVisibility(View.GONE);
        // Also stops the swipe spinner, so one call ends both an initial load and a
        // pull-to-refresh.
        srlRefreshData.setRefreshing(false);
    }

    @Override
    public boolean isSupportingInternetStateBar() {
        return true;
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
        // Reuses the base fragment's internet-state handling by reporting a DISCONNECTED state;
        // isSupportingInternetStateBar returns true for this screen.
        onInternetStateChanged(NetworkInfo.State.DISCONNECTED);
    }

    @Override
    public void showUrlNotFoundError() {
        showUrlNotFoundDialog();
    }

    @Override
    public void showEmptyState(boolean visible) {
        // The empty text and the refresh layout are shown one at a time; while the empty text is
        // visible, the refresh layout, and with it swipe refresh, is hidden.
        if (visible) {
            tvEmptyState.setVisibility(View.VISIBLE);
            srlRefreshData.setVisibility(View.GONE);
        } else {
            tvEmptyState.setVisibility(View.GONE);
            srlRefreshData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setFilesStored(String filesStored) {
        tvFilesStored.setText(filesStored);
    }

    @Override
    public void setStorageUsed(String storageUsedSize, String unit) {
        tvStorageUsed.setText(storageUsedSize);
        tvStorageUsedUnit.setText(unit);
    }

    @Override
    public void setStorageAllowance(String storageAllowanceSize, String unit) {
        // Size and unit are joined with no space, so "2.00" and "GB" give "of 2.00GB".
        tvStorageAllowance.setText("of " + storageAllowanceSize + unit);
    }

    @Override
    public void setEmailSent(String emailSent) {
        tvEmailSent.setText(emailSent);
    }

    @Override
    public void setEmailReceived(String emailReceived) {
        tvEmailReceived.setText(emailReceived);
    }

    @Override
    public void setNotesMade(String notesMade) {
        tvNotesMade.setText(notesMade);
    }

    @Override
    public void setStorageAllowanceVisibility(boolean visible) {
        if (visible) {
            tvStorageAllowance.setVisibility(View.VISIBLE);
        } else {
            tvStorageAllowance.setVisibility(View.GONE);
        }
    }

    @Override
    public void setStorageUsageDiagram(int value, int max) {
        // The max is set before the progress so the 1000 ms animation runs against the new scale;
        // an equal value and max fill the ring.
        cprStorageUsed.setProgressMax(max);
        cprStorageUsed.setProgressWithAnimation(value, 1000L);
    }

}
