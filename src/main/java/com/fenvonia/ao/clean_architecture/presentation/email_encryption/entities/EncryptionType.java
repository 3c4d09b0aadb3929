/*
 * Four encryption levels, declared in order from reduced to maximum security.
 */
package com.fenvonia.ao.clean_architecture.presentation.email_encryption.entities;

public enum EncryptionType
{
    REDUCED_SECURITY,
    STANDARD_SECURITY,
    ENHANCED_SECURITY,
    MAXIMUM_SECURITY
}
