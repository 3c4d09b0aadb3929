package com.fenvonia.ao.clean_architecture.domain.registration;

import io.reactivex.Completable;

public interface RegistrationInteractor {

    Completable loadRegistrationInfo();

    /**
     * After the registration page: the user's info and the registration state as the server now has them.
     */
    Completable refreshRegistration();
}
