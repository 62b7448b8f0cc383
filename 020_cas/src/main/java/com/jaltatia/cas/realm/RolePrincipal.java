/*
 * A Principal identified only by its name, so two instances with the same name are equal and hash
 * alike.
 */
package com.jaltatia.cas.realm;

import java.io.Serializable;
import java.security.Principal;

/**
 * A role granted to a JAAS subject; the JAASRealm's roleClassNames names this class so its name
 * becomes a container role.
 */
public class RolePrincipal implements Principal, Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;

    public RolePrincipal(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // Comparison is exact and case-sensitive; "admin" and "ADMIN" are different roles.
        return o instanceof RolePrincipal && name.equals(((RolePrincipal) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "RolePrincipal[" + name + "]";
    }
}
