package com.fenvonia.ao.clean_architecture.domain.registration;

import com.fenvonia.ao.clean_architecture.data.registration.RegistrationRepository;
import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;

public class RegistrationInteractorImpl implements RegistrationInteractor {

    private final UserRepository userRepository;
    private final RegistrationRepository registrationRepository;

    public RegistrationInteractorImpl(UserRepository userRepository,
                                      RegistrationRepository registrationRepository) {
        this.userRepository = userRepository;
        this.registrationRepository = registrationRepository;
    }
}
