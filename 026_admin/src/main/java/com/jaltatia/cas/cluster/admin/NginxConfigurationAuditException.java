/*
 * Checked exception used by the nginx audit and its observers to report a failed reload or a
 * failed configuration update, optionally with a cause.
 */
package com.jaltatia.cas.cluster.admin;

public class NginxConfigurationAuditException extends Exception {

    private static final long serialVersionUID = -2921124476005556260L;

    public NginxConfigurationAuditException(String message) {
        super(message);
    }

    /**
     * {@inheritDoc}
     */
    public NginxConfigurationAuditException(String message, Throwable cause) {
        super(message, cause);
    }

}
