/*
 * Carries nothing; the event's type is the only signal.
 */
package com.fenvonia.ao.eventbus.msgevents;

public class MemoUpdateEvent {
}
