/*
 * Turns sign-up answers into app values: a "Y" flag into true, and the access code with its
 * lifetime in seconds written as text.
 */
package com.fenvonia.ao.clean_architecture.data.sign_up.entities;

import com.fenvonia.ao.clean_architecture.presentation.sign_up.entities.SignUpSecurityCode;

public class SignUpMapper {

    public boolean transformResultFlag(ApiSignUpResult result) {
        return "Y".equals(result.resultFlag);
    }

    public SignUpSecurityCode transformSecurityCode(ApiSignUpResult result) {
        return new SignUpSecurityCode(result.authCode, String.valueOf(result.authExpirySecs));
    }
}
