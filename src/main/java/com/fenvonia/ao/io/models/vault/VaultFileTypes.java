package com.fenvonia.ao.io.models.vault;

/**
 * F is a file, D a folder (directory).
 */
public enum VaultFileTypes {
    F, D
}
