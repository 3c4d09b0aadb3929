/*
 * Trims user-typed text before handing each sign-up step to the repository, whose results pass
 * through unchanged.
 */
package com.fenvonia.ao.clean_architecture.domain.sing_up;

import com.fenvonia.ao.clean_architecture.presentation.sign_up.entities.SignUpSecurityCode;

import io.reactivex.Single;

public class SignUpInteractorImpl implements SignUpInteractor {

    private final SignUpRepository signUpRepository;

    public SignUpInteractorImpl(SignUpRepository signUpRepository) {
        this.signUpRepository = signUpRepository;
    }

    @Override
    public Single<Boolean> isEmailForNewUser(String email) {
        // Every argument trimmed here must be non-null, as trim is called on it directly; " x "
        // becomes "x".
        return signUpRepository.isEmailForNewUser(email.trim());
    }

    @Override
    public Single<Boolean> isPromoCodeValid(String promoCode) {
        return signUpRepository.isPromoCodeValid(promoCode.trim());
    }

    @Override
    public Single<SignUpSecurityCode> verifyMailSignUpSecurityCode(String email, String securityCode) {
        return signUpRepository.verifyMailSignUpSecurityCode(email.trim(), securityCode.trim());
    }

    @Override
    public Single<Boolean> isUserNameAllowed(String username) {
        return signUpRepository.isUserNameAllowed(username.trim());
    }

    @Override
    public Single<String> completeMailUserSignUp(String username, String fullName, String email, String phone,
                                                 String authCode, String promoCode, String password) {
        // phone, authCode and password go through untouched, so spaces in a password are kept;
        // promoCode alone may be null, and then it stays null.
        return signUpRepository.completeMailUserSignUp(username.trim(), fullName.trim(), email.trim(), phone,
                authCode, promoCode == null ? null : promoCode.trim(), password);
    }
}
