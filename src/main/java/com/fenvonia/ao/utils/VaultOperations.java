/*
 * Which kind of vault change VaultManager most recently started.
 */
package com.fenvonia.ao.utils;

public enum VaultOperations {
    CREATE_FOLDER, COPY, MOVE
}
