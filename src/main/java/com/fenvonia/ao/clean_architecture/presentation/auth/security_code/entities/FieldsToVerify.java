package com.fenvonia.ao.clean_architecture.presentation.auth.security_code.entities;

import java.io.Serializable;
import java.util.ArrayList;

// The changed account fields that must be confirmed with a security code.
public class FieldsToVerify implements Serializable {

    private final ArrayList<String> fields;

    public FieldsToVerify(ArrayList<String> fields) {
        this.fields = fields;
    }

    public ArrayList<String> getFields() {
        return fields;
    }
}
