/*
 * Dagger module for the conversation history service side. The interactor joins
 * ConverseHistoryRepository with the shared ConverseHistoryObservable, and the presenter pairs
 * that interactor with a PublishSubject of history refreshed events. Both are built once per
 * FragmentScope component.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.converse_history;

import com.fenvonia.ao.clean_architecture.data.converse_history.ConverseHistoryServicePresenter;
import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryObservable;
import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryRepository;
import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryServiceInteractor;
import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryServiceInteractorImpl;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.eventbus.historyevents.ConverseHistoryRefreshedEvent;

import dagger.Module;
import dagger.Provides;

import io.reactivex.subjects.PublishSubject;

@Module
public class ConverseHistoryServiceModule {

    /**
     * When this component descends from the activity scope, the observable is the instance from
     * ConverseHistoryModule, so this interactor and ConverseHistoryDelegatePresenter hold the same
     * object.
     */
    @Provides
    @FragmentScope
    ConverseHistoryServiceInteractor provideConverseHistoryServiceInteractor(
            ConverseHistoryRepository converseHistoryRepository, ConverseHistoryObservable converseHistoryObservable) {
        return new ConverseHistoryServiceInteractorImpl(converseHistoryRepository, converseHistoryObservable);
    }

    /**
     * The presenter class lives in the data package but is bound here like the presentation
     * presenters, and it receives the scoped interactor from the method above.
     */
    @Provides
    @FragmentScope
    ConverseHistoryServicePresenter provideConverseHistoryServicePresenter(ConverseHistoryServiceInteractor interactor,
            PublishSubject<ConverseHistoryRefreshedEvent> converseHistoryRefreshedEventSubject) {
        return new ConverseHistoryServicePresenter(interactor, converseHistoryRefreshedEventSubject);
    }
}
