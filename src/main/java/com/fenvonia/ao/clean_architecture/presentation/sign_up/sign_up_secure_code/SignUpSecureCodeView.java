/*
 * Screen operations for the code entry step: enabling Next and showing a code error.
 */
package com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_secure_code;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

public interface SignUpSecureCodeView extends BaseView {

    void setNextEnabled(boolean enabled);

    void showSecureCodeError(String message);
}
