/*
 * Forwards password and PIN changes to the user repository with both values exactly as typed,
 * untrimmed, unlike the sign-up flow.
 */
package com.fenvonia.ao.clean_architecture.domain.user;

import io.reactivex.Completable;

public class UserInteractorImpl implements UserInteractor {

    private final UserRepository userRepository;

    public UserInteractorImpl(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Override
    public Completable changePassword(String currentPassword, String newPassword) {
        return userRepository.changePassword(currentPassword, newPassword);
    }

    @Override
    public Completable changePinCode(String currentPinCode, String newPinCode) {
        return userRepository.changePinCode(currentPinCode, newPinCode);
    }
}
