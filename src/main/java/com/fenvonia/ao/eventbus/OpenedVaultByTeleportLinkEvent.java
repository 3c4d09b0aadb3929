/*
 * Carries no data; a receiver can tell it apart only by its type.
 */
package com.fenvonia.ao.eventbus;

public class OpenedVaultByTeleportLinkEvent {
}
