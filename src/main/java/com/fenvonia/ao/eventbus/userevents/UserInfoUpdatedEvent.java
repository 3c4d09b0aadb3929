/*
 * Carries the FieldsToVerify value that came with a user info update, in one public final field.
 */
package com.fenvonia.ao.eventbus.userevents;

import com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities.FieldsToVerify;

public class UserInfoUpdatedEvent {

    public final FieldsToVerify fieldsToVerify;

    public UserInfoUpdatedEvent(FieldsToVerify fieldsToVerify) {
        this.fieldsToVerify = fieldsToVerify;
    }
}
