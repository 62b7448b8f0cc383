/*
 * Exports a certificate over GET, either for a named Component interface or for an alias in the
 * SYSTEM keystore or truststore. doGet picks the mode: an interface parameter parsed as a
 * Component selects interface export. Otherwise alias is required and the truststore flag chooses
 * the store. A password is required except for truststore exports. After logging an
 * EXPORT_CERTIFICATE event, exportCertificate sets download headers, obtains the matching manager
 * from SecurityGateway and writes PKCS12 or PEM data into the response. Errors come back as plain
 * text with status 400, 401 or 500.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.ac.common.UnauthorizedOperationException;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.keystore.Component;
import com.jaltatia.cas.security.keystore.InterfaceManager;
import com.jaltatia.cas.security.keystore.InterfaceType;
import com.jaltatia.cas.security.keystore.KeyStoreManager;
import com.jaltatia.cas.security.keystore.SecurityGateway;
import com.jaltatia.cas.security.keystore.TrustStoreManager;

import java.io.IOException;
import java.security.KeyStore;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportCertificateServlet extends HttpServlet {

  private static final Logger LOGGER = LoggerManager.getLogger( ExportCertificateServlet.class.getName() );
  private static final EventLogger SECURITY_LOGGER = LoggerManager.getSecurityLogger();
  private static final String TEXT_CONTENT = "text/plain";
  
	private static final long serialVersionUID = 1L;

  @Override
  public void doGet( HttpServletRequest  request, HttpServletResponse response ) 
      throws ServletException, IOException { 
    // A non-null component means interface mode; otherwise alias is set. name becomes the download
    // file name.
    Component component = null;
    boolean isTruststore = false;
    String alias = null;
    String password = request.getParameter( "password" );
    String interfaceName = request.getParameter( "interface" );
    String name = "";
    String node = request.getParameter( "node" ) ;
    
    try ( ServletOutputStream servletOut = response.getOutputStream() ) {
      if( !CommonUtils.isStringNullOrEmpty( interfaceName ) ) {
        try {
          // valueOf needs the exact, case-sensitive constant name. Any other value gives 400.
          component = Component.valueOf( interfaceName );
          name = interfaceName;
        } catch( IllegalArgumentException e ) {
          LOGGER.logException( e, "Failed to export certificate: unexpected interface name: ",
              interfaceName, ": ", e );
          fillErrorResponse( response, servletOut, HttpServletResponse.SC_BAD_REQUEST, "Invalid interface parameter" );
          
          return;
        }
      } else {
        alias = request.getParameter( "alias" );

        if( CommonUtils.isStringNullOrEmpty( alias ) ) {
          LOGGER.warn( "Failed to export certificate: empty alias" );
          fillErrorResponse( response, servletOut, HttpServletResponse.SC_BAD_REQUEST, "Alias cannot be empty" );
          
          return;
        }

        name = alias;
        // parseBoolean is true only for "true", ignoring case. Anything else, including an absent
        // parameter, selects the keystore.
        isTruststore = Boolean.parseBoolean( request.getParameter( "truststore" ) );
      }

      // Interface exports always need a password, because isTruststore stays false in that branch.
      if( !isTruststore && CommonUtils.isStringNullOrEmpty( password ) ) {
        LOGGER.warn( "Failed to export certificate: empty password" );
        fillErrorResponse( response, servletOut, HttpServletResponse.SC_BAD_REQUEST, "Password cannot be empty" );
        
        return;
      }
      
      LOGGER.logBuilderInfo( "doPost - Exporting ", getStoreDescription( component, alias, isTruststore ), 
          " certificate" );
      // Logged before the export runs, so the event is recorded even if the export later fails.
      // alias is null in interface mode.
      SECURITY_LOGGER.logEvent( new LogEvent( EventCodes.EXPORT_CERTIFICATE, 
      		request.getRemoteUser(), alias, null, null, null, null ) );
      exportCertificate( request, response, name, password, component, alias, isTruststore, node, servletOut );
    } catch( IOException e ) {
      LOGGER.logException( e, "Failed to fill response: ", e );
    }
  }

  private void fillErrorResponse( HttpServletResponse response, ServletOutputStream servletOut, 
      int error, String text ) throws IOException {
    response.setStatus( error );
    response.setContentType( TEXT_CONTENT );
    servletOut.println( text );
  }
  
  /**
   * Truststore exports get ".pem"; keystore and interface exports get ".p12". For example, alias
   * "MyCert" without truststore gives "mycert.p12".
   */
  private void fillResponseHeader( HttpServletResponse response, String name, boolean isTruststore ) {
    response.setContentType( "application/octet-stream" );
    String ext = isTruststore ? ".pem":".p12";
    response.setHeader( "Content-Disposition", "attachment; filename=\"" + name.toLowerCase() + ext + "\"" );
  }
  
  /**
   * Returns the component name in interface mode, otherwise a string such as "truststore:ca1" for
   * logging.
   */
  private String getStoreDescription( Component component, String alias, boolean isTruststore ) {
    if( component != null ) {
      return component.toString();
    }
    
    return ( isTruststore ? "truststore" : "keystore" ) + ":" + alias;
  }
  
  private void exportCertificate( HttpServletRequest request, HttpServletResponse response, String name, 
      String password, Component component, String alias, boolean isTruststore, String node, ServletOutputStream servletOut ) 
          throws IOException {
    try {
      fillResponseHeader( response, name, isTruststore );

      if( component != null ) {
        // With no node given, the interface certificate is exported locally through its
        // InterfaceManager.
        if( CommonUtils.isStringNullOrEmpty( node ) ) {
          InterfaceManager iManager = (InterfaceManager)SecurityGateway.getInstance().requestInterface(
              request, InterfaceType.INTERFACE, component );
          iManager.exportPKCS12Certificate( password, servletOut );
        } else {
          // The returned interface is discarded; the call serves the gateway's authorization
          // check. The PKCS12 keystore is then fetched from the named node and stored into the
          // response under the same password.
          SecurityGateway.getInstance().requestInterface( request, InterfaceType.INTERFACE, component );
          KeyStore pkcs12ks = CasServiceImpl.clusterServiceClient.getCertificate( node, 
          		CasServiceImpl.APP_DESTINATION, component, password );
          pkcs12ks.store( servletOut, password.toCharArray() );
        }
      } else if( isTruststore ) {
        TrustStoreManager tsManager = (TrustStoreManager)SecurityGateway.getInstance().requestInterface(
            request, InterfaceType.TRUSTSTORE, Component.SYSTEM );
        tsManager.exportCertificate( alias, servletOut );
      } else {
        KeyStoreManager ksManager = (KeyStoreManager)SecurityGateway.getInstance().requestInterface(
            request, InterfaceType.KEYSTORE, Component.SYSTEM );
        ksManager.exportPKCS12Certificate( alias, password, servletOut );
      } 
      
      response.setStatus( HttpServletResponse.SC_OK );
    } catch( UnauthorizedOperationException e ) {
      // Unauthorized requests get 401 with the exception message as the body.
      LOGGER.logException( e, "Unauthorized access: " + e );
      fillErrorResponse( response, servletOut, HttpServletResponse.SC_UNAUTHORIZED, e.getMessage() );
    } catch( Exception e ) {
      LOGGER.logException( e, "Failed to fetch certificate from ", 
          getStoreDescription( component, alias, isTruststore ), ": ", e );
      fillErrorResponse( response, servletOut, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage() );
    }
  }
}
