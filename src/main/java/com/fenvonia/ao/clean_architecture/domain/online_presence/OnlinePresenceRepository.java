/*
 * Declares a void update of one user's online or offline status.
 */
package com.fenvonia.ao.clean_architecture.domain.online_presence;

public interface OnlinePresenceRepository {

    void updateOnlinePresence(String userId, boolean isOnline);
}
