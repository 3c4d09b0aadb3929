package com.fenvonia.ao.clean_architecture.domain.invite.new_user;

import io.reactivex.Completable;

public interface NewUserInteractor {

    /**
     * A new relationship with the person invited by email or mobile number.
     */
    Completable inviteNewUser(String personalName, String email, String mobileNumber);
}
