/*
 * A sign-up failure that carries, besides the details text, server messages keyed by the sign-up
 * field each one concerns.
 */
package com.fenvonia.ao.clean_architecture.domain.exceptions;

import com.fenvonia.ao.clean_architecture.presentation.sign_up.entities.AddNewUserVerifyField;

import java.util.Map;

public class AddNewUserException extends DefaultException {

    /**
     * The map is stored by reference, so later changes the caller makes to it show through
     * getErrors.
     */
    private final Map<AddNewUserVerifyField, String> errors;

    public AddNewUserException(String details, Map<AddNewUserVerifyField, String> errors) {
        super(details);
        this.errors = errors;
    }

    /**
     * Server messages by the field they are about.
     */
    public Map<AddNewUserVerifyField, String> getErrors() {
        return errors;
    }
}
