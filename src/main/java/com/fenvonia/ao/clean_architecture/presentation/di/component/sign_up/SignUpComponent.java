/*
 * Dagger subcomponent shared by three sign-up screens, each injected from SignUpModule and the
 * parent graph.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.component.sign_up;

import com.fenvonia.ao.clean_architecture.presentation.di.module.sign_up.SignUpModule;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_personal_data.SignUpFragment;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_secure_code.SignUpSecureCodeFragment;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_with_email.SignUpWithEmailFragment;

import dagger.Subcomponent;

@FragmentScope
@Subcomponent(modules = SignUpModule.class)
public interface SignUpComponent {

    /**
     * The three overloads differ only in their target type. Within one subcomponent instance the
     * FragmentScope bindings are built once, so fragments injected from the same instance receive
     * the same objects.
     */
    void inject(SignUpFragment fragment);
    void inject(SignUpWithEmailFragment fragment);
    void inject(SignUpSecureCodeFragment fragment);
}
