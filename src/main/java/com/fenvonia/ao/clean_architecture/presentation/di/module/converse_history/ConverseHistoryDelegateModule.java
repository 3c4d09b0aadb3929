/*
 * Dagger module that builds the conversation history delegate presenter around a
 * ConverseHistoryObservable taken from an enclosing component.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.converse_history;

import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryObservable;
import com.fenvonia.ao.clean_architecture.presentation.converse_history.ConverseHistoryDelegatePresenter;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;

import dagger.Module;
import dagger.Provides;

@Module
public class ConverseHistoryDelegateModule {

    /**
     * The observable is not bound here. ConverseHistoryModule provides it under ActivityScope, so
     * presenters created beneath one such component share it.
     */
    @Provides
    @FragmentScope
    ConverseHistoryDelegatePresenter provideConverseHistoryDelegatePresenter(
            ConverseHistoryObservable converseHistoryObservable) {
        return new ConverseHistoryDelegatePresenter(converseHistoryObservable);
    }
}
