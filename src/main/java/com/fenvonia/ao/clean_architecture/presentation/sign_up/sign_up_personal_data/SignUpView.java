/*
 * Screen operations for the personal data sign-up step: a session expiry timer in seconds, an
 * error slot per field, and enabling of sign-up.
 */
package com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_personal_data;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

public interface SignUpView extends BaseView {

    void setExpirySessionTimer(long durationInSec);

    void showNameError(String errorMsg);

    void showSurnameError(String errorMsg);

    void showUserNameError(String errorMsg);

    void showMobileError(String errorMsg);

    void showPasswordError(String errorMsg);

    void setSignUpEnabled(boolean enabled);

    void updateUsernameValidationState();

    void updateSignUpState();
}
