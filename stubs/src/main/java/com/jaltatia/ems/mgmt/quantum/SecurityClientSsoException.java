// Stand-in for System Manager's SSO client (not in any registry): an SSO token could not be resolved.
package com.jaltatia.ems.mgmt.quantum;

public class SecurityClientSsoException extends Exception {
    private static final long serialVersionUID = 1L;

    public SecurityClientSsoException(String message) {
        super(message);
    }
}
