/*
 * No fields; only the type reaches a receiver.
 */
package com.fenvonia.ao.eventbus.userevents;

public class UserNameUpdatedEvent {
}
