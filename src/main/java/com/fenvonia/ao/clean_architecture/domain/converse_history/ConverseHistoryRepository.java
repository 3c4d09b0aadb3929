package com.fenvonia.ao.clean_architecture.domain.converse_history;

import io.reactivex.Completable;
import io.reactivex.Observable;

public interface ConverseHistoryRepository {

    /**
     * Fetches what changed on the server since the last sync and stores it locally.
     */
    Completable getWhatsChanged();

    /**
     * Loads the whole history page by page into the local store; emits each page number once
     * stored.
     */
    Observable<Integer> loadConverseHistory();

    Completable deleteEmail(String emailId);
}
