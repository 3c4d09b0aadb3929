/*
 * Dagger module that binds ConverseHistoryObservable, built over an Android Handler, once per
 * ActivityScope component.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.converse_history;

import android.os.Handler;

import com.fenvonia.ao.clean_architecture.domain.converse_history.ConverseHistoryObservable;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.ActivityScope;

import dagger.Module;
import dagger.Provides;

@Module
public class ConverseHistoryModule {

    /**
     * Holding it at activity scope lets ConverseHistoryDelegateModule and
     * ConverseHistoryServiceModule, both FragmentScope, reach one shared instance when their
     * components descend from the activity component.
     */
    @Provides
    @ActivityScope
    ConverseHistoryObservable provideConverseHistoryObservable(Handler handler) {
        return new ConverseHistoryObservable(handler);
    }
}
