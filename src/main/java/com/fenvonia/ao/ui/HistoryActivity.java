/*
 * Hosts a HistoryFragment whose arguments are copied from the launch intent through ActivityUtils,
 * adding it only on a fresh start. A ConverseHistoryDelegate created in onCreate and released in
 * onDestroy reports each loaded history page, which is forwarded to the fragment in the container.
 * Going back, by key or toolbar home, resets the filter for the picked relationship type.
 */
package com.fenvonia.ao.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.converse_history.ConverseHistoryDelegate;
import com.fenvonia.ao.eventbus.historyevents.ConvHistoryLoadedEvent;
import com.fenvonia.ao.ui.fragments.HistoryFragment;
import com.fenvonia.ao.utils.ActivityUtils;
import com.fenvonia.ao.utils.PrefsUtils;
import com.fenvonia.ao.utils.filters.FiltersStateManager;

public class HistoryActivity extends BaseActivity implements ConverseHistoryDelegate.ConverseHistoryLoadListener {

    private ConverseHistoryDelegate mConverseHistoryDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Skipped on recreation because the fragment manager restores the fragment already in the
        // container, which would otherwise be doubled.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putAll(ActivityUtils.intentToFragmentArguments(getIntent()));
            HistoryFragment fragment = new HistoryFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_history_fragment_container, fragment, HistoryFragment.class.getSimpleName())
                    .commit();
        }

        mConverseHistoryDelegate = new ConverseHistoryDelegate(this, this);
        mConverseHistoryDelegate.onCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mConverseHistoryDelegate.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home routes through onBackPressed so the filter reset also happens from the toolbar.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FiltersStateManager.getInstance().resetFilter(PrefsUtils.getPickedRelationshipType());
    }


    @Override
    public void onConverseHistoryLoaded() {

    }

    @Override
    public void onConverseHistoryPageLoaded() {
        // The cast expects a HistoryFragment in the container; when none is attached yet the page
        // event is dropped.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_history_fragment_container);
        if (fragment != null) {
            HistoryFragment f = (HistoryFragment) fragment;
            f.onConvHistoryLoaded(new ConvHistoryLoadedEvent());
        }
    }
}
