package com.jaltatia.cas.oamp.client.messages;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface CasMessages extends Messages {

    public final static CasMessages INSTANCE = GWT.create(CasMessages.class);

    /**
     * The count fills {0} and is in seconds. A caller holding milliseconds must divide first, so
     * 120000 ms is passed as 120.
     */
    String sessionExpiryWarning(int timeoutSeconds);

    /**
     * Returns 'Unauthorized operation'
     * 
     * @return unauthorizedOp
     */
    String unauthorizedOp();

    /**
     * 
     * @return 'Unable to communicate with server. Please log in again.'
     */
    String loginAgain();

    /**
     * 
     * @return server down error message.
     */
    String serverDownError();

    /**
     * @return SBCE Application Name.
     */
    String applicationName();

    /**
     * @return "Restart required" Label.
     */
    String restartRequiredLabel();

    /**
     * @return if restart Timeout Reached/..
     */
    String restartTimeoutReached();
}
