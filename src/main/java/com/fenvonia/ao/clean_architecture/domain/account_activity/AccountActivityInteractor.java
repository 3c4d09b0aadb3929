/*
 * Use case contract for reading the user's latest account activity as one asynchronous result.
 */
package com.fenvonia.ao.clean_architecture.domain.account_activity;

import com.fenvonia.ao.clean_architecture.presentation.account_activity.entity.AccountActivity;

import io.reactivex.Single;

public interface AccountActivityInteractor {

    Single<AccountActivity> getLatestUserActivity();
}
