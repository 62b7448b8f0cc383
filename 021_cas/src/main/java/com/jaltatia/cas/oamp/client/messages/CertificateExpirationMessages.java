package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface CertificateExpirationMessages extends Messages {

    /**
     * Shared generated instance. Its navigation keys are resolved from this interface's own
     * resources only.
     */
    public CertificateExpirationMessages INSTANCE = GWT.create(CertificateExpirationMessages.class);

    /**
     * @return the page menu header.
     */
    String pageHeader();

    /**
     * @return navigation header Performance Metrics.
     */
    String navPerformanceMetrics();

    /**
     * @return navigation headers System Information.
     */
    String navSystemInformation();

}
