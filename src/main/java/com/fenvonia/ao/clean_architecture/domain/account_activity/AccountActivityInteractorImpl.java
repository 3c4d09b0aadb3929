/*
 * Serves the latest account activity by handing the call straight to the user repository. It adds
 * no mapping, caching or error handling, so the repository's errors reach the subscriber
 * unchanged.
 */
package com.fenvonia.ao.clean_architecture.domain.account_activity;

import com.fenvonia.ao.clean_architecture.domain.user.UserRepository;
import com.fenvonia.ao.clean_architecture.presentation.account_activity.entity.AccountActivity;

import io.reactivex.Single;

public class AccountActivityInteractorImpl implements AccountActivityInteractor {

    private final UserRepository userRepository;

    public AccountActivityInteractorImpl(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Override
    public Single<AccountActivity> getLatestUserActivity() {
        return userRepository.getLatestUserActivity();
    }
}
