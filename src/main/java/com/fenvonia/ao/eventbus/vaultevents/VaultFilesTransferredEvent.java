/*
 * Has no fields, so only its type is delivered.
 */
package com.fenvonia.ao.eventbus.vaultevents;

public class VaultFilesTransferredEvent {
}
