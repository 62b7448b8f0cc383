// Stand-in for the identity-management principal (not in any registry): a user name, from which a
// domain qualifier before a backslash is stripped for getUsername().
package com.jaltatia.security.iam;

import java.io.Serializable;
import java.security.Principal;

public class JaltatiaPrincipal implements Principal, Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;

    public JaltatiaPrincipal(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getUsername() {
        String n = name == null ? null : name.substring(name.lastIndexOf('\\') + 1);
        return n;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JaltatiaPrincipal && String.valueOf(name).equals(String.valueOf(((JaltatiaPrincipal) o).name));
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).hashCode();
    }

    @Override
    public String toString() {
        return "JaltatiaPrincipal[" + name + "]";
    }
}
