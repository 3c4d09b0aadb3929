/*
 * Two kinds of vault deletion: a plain file or a versioned one.
 */
package com.fenvonia.ao.eventbus.vaultevents.utils;

public enum VaultDeleteType {
    DELETE_FILE, DELETE_VERSIONED_FILE
}
