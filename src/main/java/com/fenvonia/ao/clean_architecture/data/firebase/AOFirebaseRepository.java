/*
 * Declares how the app registers its push message token with the server.
 */
package com.fenvonia.ao.clean_architecture.data.firebase;

import io.reactivex.Completable;

public interface AOFirebaseRepository {

    Completable updatePushMsgDeviceToken(String token);
}
