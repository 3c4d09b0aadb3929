/*
 * Has no fields, so a receiver can only act on its type.
 */
package com.fenvonia.ao.eventbus;

public class NetworkConnectionErrorEvent {
}
