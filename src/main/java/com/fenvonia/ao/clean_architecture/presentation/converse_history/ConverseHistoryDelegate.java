package com.fenvonia.ao.clean_architecture.presentation.converse_history;

import android.app.Activity;

import com.fenvonia.ao.AOApplication;
import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryObservable;
import com.fenvonia.ao.clean_architecture.presentation.di.module.converse_history.ConverseHistoryDelegateModule;
import com.fenvonia.ao.clean_architecture.presentation.di.module.converse_history.ConverseHistoryModule;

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
        ((AOApplication) mActivity.getApplication()).getApplicationComponent()
                .plusConverseHistoryComponent(new ConverseHistoryModule())
                .plusConverseHistoryDelegateComponent(new ConverseHistoryDelegateModule())
                .inject(this);
        mPresenter.attachView(this);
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
