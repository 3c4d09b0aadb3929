package com.fenvonia.ao.clean_architecture.presentation.quick_email.utils;

import android.util.Patterns;

/**
 * A typed recipient is valid when it is a whole email address or a phone number.
 */
public class ContactChipValidator {

    public boolean isValid(String text) {
        return text != null && (Patterns.EMAIL_ADDRESS.matcher(text).matches()
                || Patterns.PHONE.matcher(text).matches());
    }
}
