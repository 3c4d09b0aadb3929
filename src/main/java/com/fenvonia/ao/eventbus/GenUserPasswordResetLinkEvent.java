/*
 * Marker event with no fields; posting an instance is the signal.
 */
package com.fenvonia.ao.eventbus;

public class GenUserPasswordResetLinkEvent {
}
