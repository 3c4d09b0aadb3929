/*
 * Wraps the history repository's load and change-fetch streams so the shared observable hears when
 * loading starts, as each page arrives and when loading ends, while callers get only completion or
 * an error.
 */
package com.fenvonia.ao.clean_architecture.domain.converse_history;

import io.reactivex.Completable;

public class ConverseHistoryServiceInteractorImpl implements ConverseHistoryServiceInteractor {

    private final ConverseHistoryRepository converseHistoryRepository;
    private final ConverseHistoryObservable converseHistoryObservable;

    public ConverseHistoryServiceInteractorImpl(ConverseHistoryRepository converseHistoryRepository,
                                                ConverseHistoryObservable converseHistoryObservable) {
        this.converseHistoryRepository = converseHistoryRepository;
        this.converseHistoryObservable = converseHistoryObservable;
    }

    @Override
    public Completable loadConverseHistory() {
        // notifyLoaded sits in doFinally, so it fires on completion, on error and on disposal
        // alike; ignoreElements then drops the pages themselves, since listeners learn of each one
        // through notifyPageLoaded.
        return converseHistoryRepository.loadConverseHistory()
                .doOnSubscribe(disposable -> converseHistoryObservable.notifyLoadingStarted())
                .doOnNext(page -> converseHistoryObservable.notifyPageLoaded())
                .doFinally(converseHistoryObservable::notifyLoaded)
                .ignoreElements();
    }

    @Override
    public Completable refreshEvents() {
        // The changes are stored as a page of the history: open screens reload what they show.
        return converseHistoryRepository.getWhatsChanged().doOnComplete(converseHistoryObservable::notifyPageLoaded);
    }
}
