/*
 * Dagger subcomponent that supplies a PubnubEventReceiver's injected members from
 * PubnubEventModule and the parent component's bindings.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.pubnub_event;

import com.fenvonia.ao.clean_architecture.presentation.di.module.pubnub_event.PubnubEventModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.pubnub.PubnubEventReceiver;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = PubnubEventModule.class)
public interface PubnubEventComponent {

    /**
     * The receiver's injected fields stay unset until this call, so it has to run before the
     * receiver uses any of them.
     */
    void inject(PubnubEventReceiver receiver);
}
