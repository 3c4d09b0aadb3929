/*
 * View contract that the email sign-up presenter drives: Next button state, email errors, and the
 * promo-code dialogs and button.
 */
package com.fenvonia.ao.clean_architecture.presentation.sign_up.sign_up_with_email;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

public interface SignUpWithEmailView extends BaseView {
    void setNextEnabled(boolean enable);

    void showEmailError(String errorMessage);

    void showPromoCodeDialog();

    void showValidationPromoCodeDialog(int text);

    void setEnablePromoCodeButton();
}
