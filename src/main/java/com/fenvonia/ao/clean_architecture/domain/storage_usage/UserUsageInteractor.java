/*
 * Declares the single use case of reading the user's storage usage.
 */
package com.fenvonia.ao.clean_architecture.domain.storage_usage;

import com.fenvonia.ao.clean_architecture.presentation.storage_usage.entities.UserUsage;

import io.reactivex.Single;

public interface UserUsageInteractor {

    Single<UserUsage> getUserUsage();
}
