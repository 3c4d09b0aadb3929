/*
 * Lets an activity take part in loading the conversation history without being a presenter view
 * itself. It injects ConverseHistoryDelegatePresenter, attaches itself as the observer and
 * forwards both callbacks to the given listener. onCreate performs the injection, so it must run
 * before any other method, and onDestroy detaches. isProgressContainerVisible reports the
 * presenter's loading flag.
 */
package com.fenvonia.ao.clean_architecture.presentation.converse_history;

import android.app.Activity;
import android.database.Cursor;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.clean_architecture.data.converse_history.ConverseHistoryService;
import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryObservable;
import com.fenvonia.ao.clean_architecture.presentation.di.module.converse_history.ConverseHistoryDelegateModule;
import com.fenvonia.ao.provider.AoContract;

import javax.inject.Inject;

/** Tells a screen when pages of the history have been loaded and stored, and when the load ends. */
public class ConverseHistoryDelegate implements ConverseHistoryObservable.ConverseHistoryObserver {

    public interface ConverseHistoryLoadListener {
        void onConverseHistoryPageLoaded();

        void onConverseHistoryLoaded();
    }

    @Inject
    ConverseHistoryDelegatePresenter mPresenter;

    private final Activity mActivity;
    private final ConverseHistoryLoadListener mListener;

    public ConverseHistoryDelegate(Activity activity, ConverseHistoryLoadListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public void onCreate() {
        ((AOApplication) mActivity.getApplication()).getConverseHistoryComponent()
                .plusConverseHistoryDelegateComponent(new ConverseHistoryDelegateModule())
                .inject(this);
        mPresenter.attachView(this);
        // The first screen after a login loads the whole history; its loading state is wiped at logout.
        try (Cursor c = mActivity.getContentResolver().query(AoContract.ConverseHistoryLoadingStateContract.CONTENT_URI, null, null, null, null)) {
            if (!mPresenter.isLoading() && (c == null || c.getCount() == 0)) {
                ConverseHistoryService.loadConverseHistory(mActivity);
            }
        }
    }

    public void onDestroy() {
        mPresenter.detachView();
    }

    public boolean isProgressContainerVisible() {
        return mPresenter.isLoading();
    }

    @Override
    public void onConverseHistoryPageLoaded() {
        mListener.onConverseHistoryPageLoaded();
    }

    @Override
    public void onConverseHistoryLoaded() {
        mListener.onConverseHistoryLoaded();
    }
}
