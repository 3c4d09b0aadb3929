/*
 * Use case contract for loading the full conversation history and refreshing events, each as a
 * Completable.
 */
package com.fenvonia.ao.clean_architecture.domain.converse_history;

import io.reactivex.Completable;

public interface ConverseHistoryServiceInteractor {

    Completable loadConverseHistory();

    Completable refreshEvents();
}
