/*
 * Immutable event with two public fields set once: whether it stems from an app update, and the
 * temporary security-code credentials.
 */
package com.fenvonia.ao.eventbus;

import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities.SecurityCodeTempCredentials;

public class ApiDeployBaseUrlEvent {

    public final boolean becauseOfAppUpdate;
    public final SecurityCodeTempCredentials securityCodeTempCredentials;

    public ApiDeployBaseUrlEvent(boolean becauseOfAppUpdate, SecurityCodeTempCredentials securityCodeTempCredentials) {
        this.becauseOfAppUpdate = becauseOfAppUpdate;
        this.securityCodeTempCredentials = securityCodeTempCredentials;
    }
}
