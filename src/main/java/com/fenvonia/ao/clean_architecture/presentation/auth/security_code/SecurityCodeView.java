package com.fenvonia.ao.clean_architecture.presentation.auth.security_code;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

import java.util.List;

public interface SecurityCodeView extends BaseView {

    /** One code field per hint; the resend action only where a new code can be asked for. */
    void showCodeFields(String message, List<String> hints, boolean canResend);

    void securityCodeAccepted();
}
