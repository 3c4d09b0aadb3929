/*
 * Jackson parses the Roles array into nested Role objects, each pairing a role ident with its
 * display name.
 */
package com.fenvonia.ao.io.models.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * The user roles an account manager can assign.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ManagedRoles {

    @JsonProperty("Roles")
    public ArrayList<Role> roles;

    /**
     * The class is static so that Jackson can build it without an enclosing ManagedRoles instance.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Role {

        @JsonProperty("RoleIdent")
        public String roleIdent;

        @JsonProperty("RoleName")
        public String roleName;
    }
}
