/*
 * Dagger subcomponent that fills UserUsageFragment's injected members from UserUsageModule and the
 * bindings inherited from its parent.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.storage_usage;

import com.fenvonia.ao.clean_architecture.presentation.di.module.storage_usage.UserUsageModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.storage_usage.UserUsageFragment;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = UserUsageModule.class)
public interface UserUsageComponent {

    /**
     * FragmentScope objects provided here last as long as this subcomponent instance, not as long
     * as the fragment.
     */
    void inject(UserUsageFragment fragment);
}
