/*
 * Converts the server's login and PIN-reset responses into domain results. A login keeps only the
 * user name, auth token and terms id, wrapped in a UserLoginEvent; a reset keeps only its message.
 */
package com.fenvonia.ao.clean_architecture.data.auth;

import com.fenvonia.ao.clean_architecture.data.auth.entities.ApiPinCodeReset;
import com.fenvonia.ao.clean_architecture.data.auth.entities.ApiUserLogin;
import com.fenvonia.ao.clean_architecture.domain.auth.entities.AuthResult;
import com.fenvonia.ao.clean_architecture.domain.auth.entities.PinCodeResetResult;
import com.fenvonia.ao.eventbus.userevents.UserLoginEvent;

public class AuthDomainEntityMapper {

    public AuthResult transform(ApiUserLogin login) {
        return new AuthResult(new UserLoginEvent(login.systemUserName, login.authToken, login.termsId));
    }

    public PinCodeResetResult transform(ApiPinCodeReset pinCodeReset) {
        return new PinCodeResetResult(pinCodeReset.message);
    }
}
