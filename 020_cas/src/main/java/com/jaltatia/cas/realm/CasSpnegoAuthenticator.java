/*
 * Tomcat SPNEGO authenticator that, when Kerberos authentication does not succeed, sends a Basic
 * challenge with a 401 status so the client can fall back to Basic credentials.
 */
package com.jaltatia.cas.realm;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.authenticator.SpnegoAuthenticator;
import org.apache.catalina.connector.Request;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Falls back to a Basic authentication challenge if the kerberos authentication fails.
 */

public class CasSpnegoAuthenticator extends SpnegoAuthenticator {

  private static final Log log = LogFactory.getLog(CasSpnegoAuthenticator.class);

  @Override
  public boolean doAuthenticate(Request request, HttpServletResponse response) throws IOException {
      boolean isauthenticated = super.doAuthenticate(request,response);
      if(isauthenticated == false)
      {
    	log.debug("Authentication for kerberos failed");
      	// setHeader replaces any earlier WWW-Authenticate value instead of adding a second one.
      	response.setHeader("WWW-Authenticate","Basic");
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
      }
      return isauthenticated;
  }

}
