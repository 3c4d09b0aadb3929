/*
 * Empty class; the event's type is the whole signal it carries.
 */
package com.fenvonia.ao.eventbus;

public class PreferencedUpdatedEvent {
}
