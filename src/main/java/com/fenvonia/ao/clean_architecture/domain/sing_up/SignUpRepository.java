/*
 * Declares the data calls behind sign-up: yes-or-no checks for email, promo code and username, the
 * security code check, and the final sign-up.
 */
package com.fenvonia.ao.clean_architecture.domain.sing_up;

import com.fenvonia.ao.clean_architecture.presentation.sign_up.entities.SignUpSecurityCode;

import io.reactivex.Single;

public interface SignUpRepository {

    Single<Boolean> isEmailForNewUser(String email);

    Single<Boolean> isPromoCodeValid(String promoCode);

    Single<SignUpSecurityCode> verifyMailSignUpSecurityCode(String email, String securityCode);

    Single<Boolean> isUserNameAllowed(String username);

    /**
     * Emits the teleport link that logs the new user in.
     */
    Single<String> completeMailUserSignUp(String username, String fullName, String email, String phone,
                                          String authCode, String promoCode, String password);
}
