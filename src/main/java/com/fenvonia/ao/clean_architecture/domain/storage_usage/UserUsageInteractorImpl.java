/*
 * Reads the user's usage straight from the user repository, with no caching, mapping or error
 * handling of its own.
 */
package com.fenvonia.ao.clean_architecture.domain.storage_usage;

import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;
import com.fenvonia.ao.clean_architecture.presentation.storage_usage.entities.UserUsage;

import io.reactivex.Single;

public class UserUsageInteractorImpl implements UserUsageInteractor {

    private final UserRepository userRepository;

    public UserUsageInteractorImpl(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Override
    public Single<UserUsage> getUserUsage() {
        return userRepository.getUserUsage();
    }
}
