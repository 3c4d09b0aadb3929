/*
 * View contract adding one call that sets the signature switch to the given state.
 */
package com.fenvonia.ao.clean_architecture.presentation.email_signature;

import com.fenvonia.ao.clean_architecture.presentation.BaseView;

public interface EmailSignatureView extends BaseView {

    void setEmailSignature(boolean emailSignatureEnabled);
}
