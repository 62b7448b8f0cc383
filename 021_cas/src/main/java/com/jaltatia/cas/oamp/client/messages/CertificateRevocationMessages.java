/*
 * Declares localized titles for the certificate revocation configuration and status pages.
 */
package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface CertificateRevocationMessages extends Messages {

    /**
     * GWT.create builds this shared instance once, when the interface is initialized, so callers
     * reuse it.
     */
    public final static CertificateRevocationMessages INSTANCE = GWT.create(CertificateRevocationMessages.class);

    /**
     * @return String
     */
    String crConfigTitle();

    /**
     * @return String
     */
    String crStatusTitle();

    /**
     * @return String
     */
    String navCRConfigurationAndStatus();

    /**
     * @return String
     */
    String crTitle();
}
