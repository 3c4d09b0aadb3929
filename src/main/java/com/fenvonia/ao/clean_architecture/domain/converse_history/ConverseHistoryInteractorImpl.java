/*
 * Deletes an email by handing the id straight to the history repository and returns that
 * repository's Completable unchanged.
 */
package com.fenvonia.ao.clean_architecture.domain.converse_history;

import io.reactivex.Completable;

public class ConverseHistoryInteractorImpl implements ConverseHistoryInteractor {

    private final ConverseHistoryRepository converseHistoryRepository;

    public ConverseHistoryInteractorImpl(ConverseHistoryRepository converseHistoryRepository) {
        this.converseHistoryRepository = converseHistoryRepository;
    }

    @Override
    public Completable deleteEmail(String emailId) {
        return converseHistoryRepository.deleteEmail(emailId);
    }
}
