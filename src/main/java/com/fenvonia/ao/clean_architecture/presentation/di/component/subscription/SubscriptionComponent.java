/*
 * Dagger subcomponent that injects SubscriptionDelegate rather than a screen, filling it from
 * SubscriptionModule and the parent component.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.subscription;

import com.fenvonia.ao.clean_architecture.presentation.di.module.subscription.SubscriptionModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.subscription.SubscriptionDelegate;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = SubscriptionModule.class)
public interface SubscriptionComponent {

    /**
     * The delegate's injected members stay unset until this call, so it has to be injected before
     * it is used.
     */
    void inject(SubscriptionDelegate delegate);
}
