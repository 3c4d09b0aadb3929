/*
 * Registration screen contract: BaseView plus one call that shows registration info.
 */
package com.fenvonia.ao.clean_architecture.presentation.registration;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

public interface RegistrationView extends BaseView {

    void showRegistration(String info, boolean canRegister);
}
