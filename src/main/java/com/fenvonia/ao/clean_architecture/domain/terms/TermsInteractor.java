/*
 * Declares fetching the terms text for a pending login event.
 */
package com.fenvonia.ao.clean_architecture.domain.terms;

import com.fenvonia.ao.eventbus.userevents.UserLoginEvent;

import io.reactivex.Single;

public interface TermsInteractor {

    Single<String> getTerms(UserLoginEvent loginEvent);
}
