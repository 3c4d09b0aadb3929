/*
 * Subscribes the interactor's Completables on the IO scheduler for the service and keeps each one
 * in a CompositeDisposable, so detachView cancels them all. On success it publishes a
 * ConverseHistoryRefreshedEvent on the shared subject; a failure is only logged. The finish
 * callback runs through doFinally on completion, error or disposal, which is what lets the service
 * count down its running loads.
 */
package com.fenvonia.ao.clean_architecture.data.converse_history;

import android.util.Log;

import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryServiceInteractor;
import com.fenvonia.ao.eventbus.historyevents.ConverseHistoryRefreshedEvent;

import io.reactivex.Completable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Runs the history loads of ConverseHistoryService and tells the screens when the stored history
 * changed.
 */
public class ConverseHistoryServicePresenter {

    private static final String TAG = "ConverseHistoryService";

    private final ConverseHistoryServiceInteractor interactor;
    private final PublishSubject<ConverseHistoryRefreshedEvent> converseHistoryRefreshedEventSubject;
    private final CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public ConverseHistoryServicePresenter(ConverseHistoryServiceInteractor interactor,
                                           PublishSubject<ConverseHistoryRefreshedEvent> converseHistoryRefreshedEventSubject) {
        this.interactor = interactor;
        this.converseHistoryRefreshedEventSubject = converseHistoryRefreshedEventSubject;
    }

    public void loadConverseHistory(Action onFinished) {
        run(interactor.loadConverseHistory(), onFinished);
    }

    public void refreshEvents(Action onFinished) {
        run(interactor.refreshEvents(), onFinished);
    }

    public void detachView() {
        // clear, unlike dispose, leaves the container usable, so the presenter can still take new
        // work afterwards.
        mCompositeDisposable.clear();
    }

    private void run(Completable work, Action onFinished) {
        // onFinished and the event run on the thread where the work ends, off the main thread.
        mCompositeDisposable.add(work
                .subscribeOn(Schedulers.io())
                .doFinally(onFinished)
                .subscribe(() -> converseHistoryRefreshedEventSubject.onNext(new ConverseHistoryRefreshedEvent()),
                        throwable -> Log.w(TAG, "History not loaded", throwable)));
    }
}
