/*
 * Sources to pick invite contacts from; PRIVATE_LIST and EXISTING share one loader.
 */
package com.fenvonia.ao.clean_architecture.domain.invite.entity;

public enum InviteContactSourceType {
    TELEPHONE, PRIVATE_LIST, RELATIONS, EXISTING
}
