/*
 * Builds the sign-up presenters and their shared interactor at fragment scope. It carries per-flow
 * values (a security code, an email and a promo code) that the caller passes in when creating the
 * module. Those values are plain fields read at provide time, so the constructor that was used
 * decides what the presenters see. SignUpPresenter receives all three, SignUpSecureCodePresenter
 * only the email and promo code, and SignUpWithEmailPresenter none. Each presenter gets the
 * SignUpInteractor bound at the end of the module.
 */
package com.fenvonia.ao.clean_architecture.presentation.di.module.sign_up;

import androidx.annotation.Nullable;

import com.fenvonia.ao.clean_architecture.domain.sing_up.SignUpInteractor;
import com.fenvonia.ao.clean_architecture.domain.sing_up.SignUpInteractorImpl;
import com.fenvonia.ao.clean_architecture.domain.sing_up.SignUpRepository;
import com.fenvonia.ao.clean_architecture.presentation.ResourceManager;
import com.fenvonia.ao.clean_architecture.presentation.Router;
import com.fenvonia.ao.clean_architecture.presentation.di.scope.FragmentScope;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.entities.SignUpSecurityCode;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_personal_data.SignUpPresenter;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_secure_code.SignUpSecureCodePresenter;
import com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_with_email.SignUpWithEmailPresenter;

import dagger.Module;
import dagger.Provides;

@Module
public class SignUpModule {
    @Nullable
    private SignUpSecurityCode signUpSecurityCode;
    private String email;
    private String promoCode;

    /**
     * signUpSecurityCode may be null as annotated; email and promoCode are stored without checks.
     */
    public SignUpModule(@Nullable SignUpSecurityCode signUpSecurityCode, String email, String promoCode) {
        this.signUpSecurityCode = signUpSecurityCode;
        this.email = email;
        this.promoCode = promoCode;
    }

    /**
     * Leaves signUpSecurityCode null, so SignUpPresenter receives no security code.
     */
    public SignUpModule(String email, String promoCode) {
        this.email = email;
        this.promoCode = promoCode;
    }

    /**
     * Leaves all three fields null, so SignUpPresenter and SignUpSecureCodePresenter are built
     * with null arguments. SignUpWithEmailPresenter does not use these fields.
     */
    public SignUpModule() {
    }

    @Provides
    @FragmentScope
    SignUpPresenter provideSignUpPresenter(SignUpInteractor interactor,
                                           Router router,
                                           ResourceManager resourceManager) {
        return new SignUpPresenter(interactor, router, resourceManager, signUpSecurityCode, email, promoCode);
    }

    @Provides
    @FragmentScope
    SignUpWithEmailPresenter provideSignUpWithEmailPresenter(SignUpInteractor interactor,
                                                             Router router,
                                                             ResourceManager resourceManager) {
        return new SignUpWithEmailPresenter(interactor, router, resourceManager);
    }

    @Provides
    @FragmentScope
    SignUpSecureCodePresenter provideSignUpSecureCodePresenter(SignUpInteractor interactor,
                                                               Router router,
                                                               ResourceManager resourceManager) {
        return new SignUpSecureCodePresenter(interactor, router, resourceManager, email, promoCode);
    }

    @Provides
    @FragmentScope
    SignUpInteractor provideSignUpInteractor(SignUpRepository signUpRepository) {
        return new SignUpInteractorImpl(signUpRepository);
    }

}
