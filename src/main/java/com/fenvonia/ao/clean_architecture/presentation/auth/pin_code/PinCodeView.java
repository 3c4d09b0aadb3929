/*
 * Screen contract that PinCodePresenter drives. It covers titles and input resets for one- or
 * two-step PIN entry, and dialogs for mismatch, cancel, suspension, repeated wrong PINs and PIN
 * reset. It also covers the biometric offer and prompt, and closing the screen.
 */
package com.fenvonia.ao.clean_architecture.presentation.auth.pin_code;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

public interface PinCodeView extends BaseView {

    void setForgetPinEnabled(boolean isEnabled);

    void setTitle(String title);

    void setCancelText(String cancelText);

    void clearUserInput();

    void finishPinCodeActivity();

    void showUserSuspendedDialog(String message);

    void showCancelDialog(String title, String message, String positiveButton);

    void showInvalidEntryDialog();

    void showRequestPINResetDialog();

    void updateUserInputForConfirmationPin();

    void showPinNotMatchDialog(String title, String message);

    void showUserBiometricAuthenticationDialog(String biometricOption, String username);

    void showBiometricAuthenticationDialog();
}
