/*
 * Shows the memo list screen by placing a MemoListFragment in its container and linking it to a
 * ConverseHistoryDelegate, with this activity acting as the delegate's load listener. The fragment
 * is added only on a fresh start, and the intent extras become its arguments. When the delegate
 * reports a loaded history page, the activity passes a new ConvHistoryLoadedEvent straight to the
 * fragment. The container's top margin and padding are changed when history finishes loading, or
 * at creation if the delegate's progress container is already hidden.
 */
package com.fenvonia.ao.clean_architecture.presentation.memo.list;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.fenvonia.ao.R;
import com.fenvonia.ao.clean_architecture.presentation.converse_history.ConverseHistoryDelegate;
import com.fenvonia.ao.eventbus.historyevents.ConvHistoryLoadedEvent;
import com.fenvonia.ao.ui.BaseActivity;
import com.fenvonia.ao.utils.Utils;

public class MemoListActivity extends BaseActivity implements ConverseHistoryDelegate.ConverseHistoryLoadListener {

    private FrameLayout flMemos;
    private ConverseHistoryDelegate converseHistoryDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memos);

        flMemos = (FrameLayout) findViewById(R.id.fl_memo_list_fragment_container);

        // On recreation the fragment manager restores the fragment that was added before, so
        // adding another one here would put two lists in the same container.
        if(savedInstanceState == null){
            setActionBarTitle(getString(R.string.n_memo));
            Fragment fragment = new MemoListFragment();
            if(getIntent().getExtras() != null) {
                fragment.setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fl_memo_list_fragment_container, fragment).commit();
        }

        // The activity is passed twice: once for itself and once as the
        // ConverseHistoryLoadListener it implements.
        converseHistoryDelegate = new ConverseHistoryDelegate(this,this);
        converseHistoryDelegate.onCreate();

        // This is the same margin and padding change that onConverseHistoryLoaded makes, so the
        // layout comes out the same either way.
        if (!converseHistoryDelegate.isProgressContainerVisible()) {
            // The cast needs the container's parent to be a LinearLayout; any other parent makes
            // it throw ClassCastException.
            final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flMemos.getLayoutParams();
            layoutParams.topMargin = Utils.dpToPx(0);
            flMemos.setLayoutParams(layoutParams);
            flMemos.setPadding(0, Utils.dpToPx(6), 0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The delegate was created in onCreate, so it is not null here.
        converseHistoryDelegate.onDestroy();
    }


    @Override
    public void onConverseHistoryPageLoaded() {
        // This can be null when the callback comes before the fragment is in the container. The
        // cast assumes that only MemoListFragment is ever placed there.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_memo_list_fragment_container);

        if (fragment != null) {
            ((MemoListFragment) fragment).onConvHistoryLoaded(new ConvHistoryLoadedEvent());
        }
    }

    @Override
    public void onConverseHistoryLoaded() {
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) flMemos.getLayoutParams();
        layoutParams.topMargin = Utils.dpToPx(0);
        flMemos.setLayoutParams(layoutParams);
        flMemos.setPadding(0, Utils.dpToPx(6), 0, 0);
    }
}
