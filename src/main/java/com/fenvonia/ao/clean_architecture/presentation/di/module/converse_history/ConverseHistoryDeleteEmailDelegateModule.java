/*
 * Dagger module that builds an interactor over ConverseHistoryRepository and a presenter that uses
 * it together with a PublishSubject of message deleted events.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.converse_history;

import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryInteractor;
import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryRepository;
import com.fenvonia.ao.clean_architecture.presentation.converse_history.email_delete.ConverseHistoryDeleteEmailDelegatePresenter;
import com.fenvonia.ao.eventbus.msgevents.MessageDeletedEvent;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

@Module
public class ConverseHistoryDeleteEmailDelegateModule {

    /**
     * This binding has no scope annotation, so Dagger calls the method on every request and each
     * consumer gets its own interactor.
     */
    @Provides
    ConverseHistoryInteractor provideConverseHistoryInteractor(ConverseHistoryRepository converseHistoryRepository) {
        return new ConverseHistoryInteractorImpl(converseHistoryRepository);
    }

    /**
     * Also unscoped, so each injection builds a new presenter, and each new presenter receives a
     * fresh interactor from the method above. The subject and the repository come from the graph
     * and are shared only as far as their own bindings allow.
     */
    @Provides
    ConverseHistoryDeleteEmailDelegatePresenter provideConverseHistoryDeleteEmailDelegatePresenter(
            ConverseHistoryInteractor interactor, PublishSubject<MessageDeletedEvent> messageDeletedEventSubject) {
        return new ConverseHistoryDeleteEmailDelegatePresenter(interactor, messageDeletedEventSubject);
    }
}
