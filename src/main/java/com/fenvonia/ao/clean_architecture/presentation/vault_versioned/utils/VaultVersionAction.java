package com.fenvonia.ao.clean_architecture.presentation.vault_versioned.utils;

/**
 * How a file chosen as a new version compares with the vault file it would replace.
 */
public enum VaultVersionAction {
    SAME_NAME,
    DIFFERENT_EXTENSION,
    DIFFERENT_NAME
}
