/*
 * Declares reading the user's e-mail signature and switching whether it is applied; both calls
 * yield a signature.
 */
package com.fenvonia.ao.clean_architecture.domain.email_signature;

import com.fenvonia.ao.clean_architecture.domain.email_signature.entities.EmailSignature;

import io.reactivex.Single;

public interface EmailSignatureInteractor {

    Single<EmailSignature> getEmailSignature();

    Single<EmailSignature> enableEmailSignature(boolean enable);
}
