package com.fenvonia.ao.pubnub.models;

import java.io.Serializable;

/**
 * A member of the relationship a chat message goes to.
 */
public class Recipient implements Serializable {

    public final String userName;

    public Recipient(String userName) {
        this.userName = userName;
    }
}
