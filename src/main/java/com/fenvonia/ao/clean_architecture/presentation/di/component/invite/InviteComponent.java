/*
 * Activity-scoped Dagger subcomponent over InviteModule. It injects SelectContactsActivity and
 * creates the fragment-scoped InviteScreenComponent, which can also use its bindings.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.invite;

import com.fenvonia.ao.clean_architecture.presentation.di.module.invite.InviteModule;
import com.fenvonia.ao.clean_architecture.presentation.di.module.invite.InviteScreenModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.ActivityScope;
import com.fenvonia.ao.clean_architecture.presentation.invite.SelectContactsActivity;

import dagger.Subcomponent;

@ActivityScope
@Subcomponent(modules = InviteModule.class)
public interface InviteComponent {

    void inject(SelectContactsActivity activity);
    /**
     * Each call builds a new child component with the given module.
     */
    InviteScreenComponent plusInviteScreenComponent(InviteScreenModule module);
}
