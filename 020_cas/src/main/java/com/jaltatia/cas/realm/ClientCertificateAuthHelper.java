/*
 * Authenticates a request by its client certificate: the common name is read from the
 * X509Certificate held in the request's CLIENT-CERT attribute and passed to the inherited
 * CasJNDIRealm authenticate(String). Null comes back when either the name or that lookup yields
 * nothing.
 */
package com.jaltatia.cas.realm;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.ssl.CertificateUtil;

import java.security.Principal;
import java.security.cert.X509Certificate;

import org.apache.catalina.connector.Request;
import org.apache.juli.logging.LogFactory;

/**
 * This extends CAS realm to lookup for ClientCertificateAutheticated users.
 *
 */
public class ClientCertificateAuthHelper extends CasJNDIRealm {

  private static final Logger LOGGER = LoggerManager.getLogger(ClientCertificateAuthHelper.class.getName());

  private final CertificateUtil certificateUtil = new CertificateUtil();

  public ClientCertificateAuthHelper() {
    super();
    // Assigns the inherited containerLog after super() has run, so container-level realm logging
    // is reported under this class.
    this.containerLog = LogFactory.getFactory().getInstance(ClientCertificateAuthHelper.class);
  }

  /**
   * authenticate the user based on the user logged in via Client certificate.
   *
   * @param request - HTTPServletRequest
   * @return Principal specified for user.
   */
  public Principal authenticate(final Request request) {

    /* get the common name from X509Certificate */
    final String commonName = certificateUtil
            .getCommonName((X509Certificate) request.getAttribute("CLIENT-CERT"));
    // With no common name, the method returns null before the realm lookup is reached.
    if (null == commonName) {
      LOGGER.logBuilderFine("ClientCertificateAuthHelper: common Name is null");
      return null;
    }
    // The certificate's common name serves as the user name for the directory lookup.
    final Principal principal = super.authenticate(commonName);
    if (null == principal) {
      LOGGER.logBuilderFine("ClientCertificateAuthHelper: Unauthorized user ", commonName);
    }
    return principal;
  }


}
