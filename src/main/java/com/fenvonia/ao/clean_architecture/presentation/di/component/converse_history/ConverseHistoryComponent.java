/*
 * Activity-scoped Dagger subcomponent over ConverseHistoryModule. It injects nothing itself and
 * only creates two fragment-scoped child components, which can also use its bindings.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.converse_history;

import com.fenvonia.ao.clean_architecture.presentation.di.module.converse_history.ConverseHistoryDelegateModule;
import com.fenvonia.ao.clean_architecture.presentation.di.module.converse_history.ConverseHistoryModule;
import com.fenvonia.ao.clean_architecture.presentation.di.module.converse_history.ConverseHistoryServiceModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.ActivityScope;

import dagger.Subcomponent;

@ActivityScope
@Subcomponent(modules = ConverseHistoryModule.class)
public interface ConverseHistoryComponent {

    /**
     * Each call builds a new child component with the module instance passed in.
     */
    ConverseHistoryServiceComponent plusConverseHistoryServiceComponent(ConverseHistoryServiceModule module);
    ConverseHistoryDelegateComponent plusConverseHistoryDelegateComponent(ConverseHistoryDelegateModule module);
}
