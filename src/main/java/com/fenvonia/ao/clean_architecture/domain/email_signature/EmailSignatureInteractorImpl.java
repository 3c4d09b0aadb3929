/*
 * Reads the e-mail signature and sets its apply flag through the user repository, which returns a
 * signature in both cases.
 */
package com.fenvonia.ao.clean_architecture.domain.email_signature;

import com.fenvonia.ao.clean_architecture.domain.email_signature.entities.EmailSignature;
import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;

import io.reactivex.Single;

public class EmailSignatureInteractorImpl implements EmailSignatureInteractor {

    private final UserRepository userRepository;

    public EmailSignatureInteractorImpl(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Override
    public Single<EmailSignature> getEmailSignature() {
        return userRepository.getEmailSignature();
    }

    @Override
    public Single<EmailSignature> enableEmailSignature(boolean enable) {
        // Only the flag is sent, and the Single yields whatever signature the repository returns
        // for the update.
        return userRepository.updateEmailSignatureFlag(enable);
    }
}
