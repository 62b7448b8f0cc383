/*
 * Forwards the destruction of one session to the SingleSignOn valve it was built with, under the
 * SSO id it was built with. All other session events are ignored. Only the SSO id survives
 * serialization.
 */
package com.jaltatia.cas.auth;

import java.io.Serializable;

import org.apache.catalina.Session;
import org.apache.catalina.SessionEvent;
import org.apache.catalina.SessionListener;
import org.apache.catalina.authenticator.SingleSignOn;

/**
 * Tells the single sign-on valve that one of the sessions of an SSO entry was destroyed. Unlike
 * Tomcat's own listener, which finds the valve through the context's authenticator, it holds the
 * valve that added the session, so sessions of contexts whose authenticator has no SSO link are
 * still removed from the entry (and counted down from the user's session total).
 */
public class CASSingleSignOnListener implements SessionListener, Serializable {
    private static final long serialVersionUID = 1L;

    private final String ssoId;
    /**
     * Transient, so after a session is deserialized this is null and sessionEvent does nothing for
     * that session.
     */
    private final transient SingleSignOn sso;

    public CASSingleSignOnListener(String ssoId, SingleSignOn sso) {
        this.ssoId = ssoId;
        this.sso = sso;
    }

    @Override
    public void sessionEvent(SessionEvent event) {
        // Events other than SESSION_DESTROYED_EVENT, such as passivation, leave the SSO entry
        // untouched.
        if (sso == null || !Session.SESSION_DESTROYED_EVENT.equals(event.getType())) {
            return;
        }
        Session session = event.getSession();
        sso.sessionDestroyed(ssoId, session);
    }

    public String getSsoId() {
        return ssoId;
    }
}
