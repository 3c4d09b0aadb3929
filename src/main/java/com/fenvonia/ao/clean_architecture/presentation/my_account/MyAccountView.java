/*
 * Declares a single screen call: redraw the account information.
 */
package com.fenvonia.ao.clean_architecture.presentation.my_account;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

public interface MyAccountView extends BaseView {

    void updateMyAccountInfo();
}
