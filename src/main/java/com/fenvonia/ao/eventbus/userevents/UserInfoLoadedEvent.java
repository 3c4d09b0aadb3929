/*
 * Carries one loaded UserInfo, fixed at construction and returned by the class's only getter.
 */
package com.fenvonia.ao.eventbus.userevents;

import com.fenvonia.ao.io.models.user.UserInfo;

public class UserInfoLoadedEvent {

    private final UserInfo userInfo;

    public UserInfoLoadedEvent(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
