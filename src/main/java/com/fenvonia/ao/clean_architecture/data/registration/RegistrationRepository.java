package com.fenvonia.ao.clean_architecture.data.registration;

import io.reactivex.Completable;

public interface RegistrationRepository {

    /**
     * Loads the registration level, fee and card-check flag into the settings.
     */
    Completable loadRegistrationInfo();
}
