/*
 * Has no data; only the type tells a receiver anything.
 */
package com.fenvonia.ao.eventbus;

public class VaultUpdateEvent {
}
