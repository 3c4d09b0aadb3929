/*
 * Password-change screen contract; the presenter closes it after success.
 */
package com.fenvonia.ao.clean_architecture.presentation.change_password;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

public interface ChangePasswordView extends BaseView {

    void closeScreen();
}
