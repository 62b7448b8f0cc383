/*
 * Tomcat GenericPrincipal with no password that also records whether the user was authenticated by
 * Spaces SSO. Equality and hashing combine that flag with the name and the roles.
 */
package com.jaltatia.cas.auth;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.catalina.realm.GenericPrincipal;

public class PrincipalInfo extends GenericPrincipal {
    private boolean authenticatedBySpacesSSO;

    public PrincipalInfo(String userId, String role, boolean isSpacesSSOUser) {
        this(userId, Collections.singletonList(role), isSpacesSSOUser);
    }

    public PrincipalInfo(String userId, List<String> roles, boolean isSpacesSSOUser) {
        // The password is always null; roles come from the list, or from a one-element list in the
        // single-role constructor.
        super(userId, null, roles);
        this.authenticatedBySpacesSSO = isSpacesSSOUser;
    }

    public boolean isAuthenticatedBySpacesSSO() {
        return authenticatedBySpacesSSO;
    }

    public void setAuthenticatedBySpacesSSO(boolean authenticatedBySpacesSSO) {
        this.authenticatedBySpacesSSO = authenticatedBySpacesSSO;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison means an instance never equals a subclass or a plain
        // GenericPrincipal with the same name and roles.
        if (o == null || getClass() != o.getClass()) return false;
        PrincipalInfo that = (PrincipalInfo) o;
        if (authenticatedBySpacesSSO != that.authenticatedBySpacesSSO) return false;
        if (name != null ? !name.equals(that.name)
                : that.name != null)
            return false;
        // Roles are compared element by element in array order.
        return Arrays.equals(roles, that.roles);
    }

    @Override
    public int hashCode() {
        // Uses the same three values as equals, so equal principals give equal hash codes.
        return Objects.hash(authenticatedBySpacesSSO, name, Arrays.hashCode(roles));
    }
}
