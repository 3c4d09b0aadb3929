/*
 * Four flags fixed when the PIN screen opens. PinCodePresenter reads setNewPin once for its start
 * mode, passes loginFlow or pinAfter401 as the forLogin flag of the check, sends loginFlow to the
 * main screen, and skips the biometric offer in shareFlow.
 */
package com.fenvonia.ao.clean_architecture.presentation.auth.pin_code.entities;

public class PinCodeArguments {

    private final boolean setNewPin;
    private final boolean loginFlow;
    private final boolean pinAfter401;
    private final boolean shareFlow;

    public PinCodeArguments(boolean setNewPin, boolean loginFlow, boolean pinAfter401, boolean shareFlow) {
        this.setNewPin = setNewPin;
        this.loginFlow = loginFlow;
        this.pinAfter401 = pinAfter401;
        this.shareFlow = shareFlow;
    }

    public boolean isSetNewPin() {
        return setNewPin;
    }

    public boolean isLoginFlow() {
        return loginFlow;
    }

    public boolean isPinAfter401() {
        return pinAfter401;
    }

    public boolean isShareFlow() {
        return shareFlow;
    }
}
