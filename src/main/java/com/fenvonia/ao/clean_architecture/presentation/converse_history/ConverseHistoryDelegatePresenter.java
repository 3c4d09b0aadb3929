/*
 * Registers one screen as an observer of the history load and removes it again, so the screen
 * hears of progress only between attachView and detachView. isLoading reads the current state
 * straight from the observable, with or without a screen attached.
 */
package com.fenvonia.ao.clean_architecture.presentation.converse_history;

import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryObservable;

/** Passes the history load's progress on to one screen while it is attached. */
public class ConverseHistoryDelegatePresenter {

    private final ConverseHistoryObservable converseHistoryObservable;
    /**
     * Holds only the latest attached screen, and detachView removes only that one, so each
     * attachView should be followed by detachView before the next.
     */
    private ConverseHistoryObservable.ConverseHistoryObserver mView;

    public ConverseHistoryDelegatePresenter(ConverseHistoryObservable converseHistoryObservable) {
        this.converseHistoryObservable = converseHistoryObservable;
    }

    public void attachView(ConverseHistoryObservable.ConverseHistoryObserver view) {
        mView = view;
        converseHistoryObservable.addObserver(view);
    }

    public void detachView() {
        converseHistoryObservable.removeObserver(mView);
        mView = null;
    }

    public boolean isLoading() {
        return converseHistoryObservable.isLoading();
    }
}
