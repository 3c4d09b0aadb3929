/*
 * Calls the presenter makes beyond BaseView: prefill, send button state and the inactive-account
 * notice.
 */
package com.fenvonia.ao.clean_architecture.presentation.email;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

public interface SendMessageView extends BaseView {

    void showMessage(String subject, String body);

    void setSendEnabled(boolean enabled);

    void showAccountInactiveDialog();
}
