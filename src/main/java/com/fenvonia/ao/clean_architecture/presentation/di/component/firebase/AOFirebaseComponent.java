/*
 * One fragment-scoped Dagger subcomponent over AOFirebaseModule serves both the messaging service
 * and the login fragment, so a scoped binding is shared between them within the same instance.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.firebase;

import com.fenvonia.ao.clean_architecture.presentation.di.module.firebase.AOFirebaseModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.firebase.AOFirebaseMessagingService;
import com.fenvonia.ao.ui.fragments.LoginFragment;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = AOFirebaseModule.class)
public interface AOFirebaseComponent {

    /**
     * Each inject call fills the injected fields of one instance.
     */
    void inject(AOFirebaseMessagingService service);
    void inject(LoginFragment fragment);
}
