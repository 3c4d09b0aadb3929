/*
 * Declares the use cases for changing the user's password and PIN code.
 */
package com.fenvonia.ao.clean_architecture.domain.user;

import io.reactivex.Completable;

public interface UserInteractor {

    Completable changePassword(String currentPassword, String newPassword);

    Completable changePinCode(String currentPinCode, String newPinCode);
}
