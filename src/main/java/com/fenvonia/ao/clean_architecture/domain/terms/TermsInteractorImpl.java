/*
 * Unpacks the login event's system username, auth token and terms id, and asks the terms
 * repository for the text with them.
 */
package com.fenvonia.ao.clean_architecture.domain.terms;

import com.fenvonia.ao.eventbus.userevents.UserLoginEvent;

import io.reactivex.Single;

public class TermsInteractorImpl implements TermsInteractor {

    private final TermsRepository termsRepository;

    public TermsInteractorImpl(TermsRepository termsRepository) {
        this.termsRepository = termsRepository;
    }

    @Override
    public Single<String> getTerms(UserLoginEvent loginEvent) {
        return termsRepository.getTerms(loginEvent.getSystemUserName(), loginEvent.getAuthToken(), loginEvent.getTermsId());
    }
}
