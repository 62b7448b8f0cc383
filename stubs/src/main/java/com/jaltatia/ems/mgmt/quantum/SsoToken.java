// Stand-in for System Manager's SSO client (not in any registry): the account behind an SSO token.
package com.jaltatia.ems.mgmt.quantum;

import java.security.Principal;

public class SsoToken implements Principal {
    private final String name;
    private final String ssoTokenId;

    public SsoToken(String name, String ssoTokenId) {
        this.name = name;
        this.ssoTokenId = ssoTokenId;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getSsoTokenId() {
        return ssoTokenId;
    }

    @Override
    public String toString() {
        return "SsoToken[" + name + "]";
    }
}
