/*
 * Passes registration loading to the registration repository and, for a refresh, reloads the
 * user's info first.
 */
package com.fenvonia.ao.clean_architecture.domain.registration;

import com.fenvonia.ao.clean_architecture.data.registration.RegistrationRepository;
import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;

import io.reactivex.Completable;

public class RegistrationInteractorImpl implements RegistrationInteractor {

    private final UserRepository userRepository;
    private final RegistrationRepository registrationRepository;

    public RegistrationInteractorImpl(UserRepository userRepository,
                                      RegistrationRepository registrationRepository) {
        this.userRepository = userRepository;
        this.registrationRepository = registrationRepository;
    }

    @Override
    public Completable loadRegistrationInfo() {
        return registrationRepository.loadRegistrationInfo();
    }

    @Override
    public Completable refreshRegistration() {
        // The registration load is subscribed only after the user info update completes; if that
        // update fails, its error is emitted and no registration load runs.
        return userRepository.updateUserInfo().andThen(registrationRepository.loadRegistrationInfo());
    }
}
