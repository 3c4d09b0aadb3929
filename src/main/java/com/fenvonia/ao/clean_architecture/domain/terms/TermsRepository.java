package com.fenvonia.ao.clean_architecture.domain.terms;

import io.reactivex.Single;

public interface TermsRepository {

    /**
     * The terms text as HTML. Called before the login completes, so the credentials are given.
     */
    Single<String> getTerms(String userName, String authToken, String termsId);
}
