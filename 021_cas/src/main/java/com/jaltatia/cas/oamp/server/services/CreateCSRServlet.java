/*
 * Handles a GET request that builds a certificate signing request from query parameters and
 * streams it back as a downloadable file. doGet reads the subject fields, key length, signature
 * algorithm and alternative names, and sends any missing or malformed value to
 * setBadRequestResponse. It then obtains a CSRManager for the SYSTEM component from
 * SecurityGateway and has it write the CSR straight into the response stream. On success it
 * records a security event and pushes the manager's certificate files to the cluster. Both helpers
 * log an UPDATE_CSR_FAILED event, set the status and write plain text to the same stream.
 */
package com.jaltatia.cas.oamp.server.services;

import com.jaltatia.cas.ac.common.UnauthorizedOperationException;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.EventCodes;
import com.jaltatia.cas.common.Pair;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.security.keystore.CSRManager;
import com.jaltatia.cas.security.keystore.Component;
import com.jaltatia.cas.security.keystore.InterfaceType;
import com.jaltatia.cas.security.keystore.SecurityGateway;
import com.jaltatia.cas.security.keystore.dto.CSRDetails;
import com.jaltatia.cas.security.keystore.dto.KeyLength;
import com.jaltatia.cas.security.keystore.dto.SignatureAlgorithm;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CreateCSRServlet extends HttpServlet {

  private static final Logger LOGGER = LoggerManager.getLogger( CreateCSRServlet.class.getName() );
  private static final EventLogger SECURITY_LOGGER = LoggerManager.getSecurityLogger();
  
  /**
   * Action value recorded in every security event this servlet emits, whether the request succeeds
   * or fails.
   */
  private static final String ACTION_TEXT = "create";
  private static final String TEXT_CONTENT = "text/plain";
  
	private static final long serialVersionUID = 1L;

  @Override
  public void doGet( HttpServletRequest  request, HttpServletResponse response )
      throws ServletException, IOException { 
    // Every parameter may be null; only alias and cn are required, and the subject fields ou, o,
    // st, l and c pass to CSRDetails unchecked.
    String alias = request.getParameter( "alias" );
    String commonName = request.getParameter( "cn" );
    String organizationalUnit = request.getParameter( "ou" );
    String organization = request.getParameter( "o" );
    String state = request.getParameter( "st" );
    String locality = request.getParameter( "l" );
    String country = request.getParameter( "c" ); 
    String keyLengthParam = request.getParameter( "keylength" );
    String algorithmParam = request.getParameter( "algorithm" );
    String altNamesParam = request.getParameter( "altnames" );
    
    // The try-with-resources closes the stream on every path, including the early returns. An
    // IOException raised while writing is only logged, never rethrown.
    try ( ServletOutputStream servletOut = response.getOutputStream() ) {
      if( CommonUtils.isStringNullOrEmpty( alias ) ) {
        setBadRequestResponse( request, response, servletOut, "Alias cannot be empty" );
        
        return;
      }
      
      if( CommonUtils.isStringNullOrEmpty( commonName ) ) {
        setBadRequestResponse( request, response, servletOut, "Common name cannot be empty" );
        
        return;
      }
      
      // Used when keylength is absent or empty. A given value must exactly match an enum constant
      // name, such as "KL_2048", because valueOf is case-sensitive.
      KeyLength keyLength = KeyLength.KL_2048;
      
      if( !CommonUtils.isStringNullOrEmpty( keyLengthParam ) ) {
        try {
          keyLength = KeyLength.valueOf( keyLengthParam );
        } catch( IllegalArgumentException e ) {
          setBadRequestResponse( request, response, servletOut, "Invalid keylength value" );
          
          return;
        }
      }
      
      // Used when algorithm is absent or empty, and matched by exact constant name like the key
      // length.
      SignatureAlgorithm algorithm = SignatureAlgorithm.SHA256;
      
      if( !CommonUtils.isStringNullOrEmpty( algorithmParam ) ) {
        try {
          algorithm = SignatureAlgorithm.valueOf( algorithmParam );
        } catch( IllegalArgumentException e ) {
          setBadRequestResponse( request, response, servletOut, "Invalid algorithm value" );
          
          return;
        }
      }
      
      List<Pair<Integer, String>> names = new ArrayList<>();
      
      if( !CommonUtils.isStringNullOrEmpty( altNamesParam ) ) {
        String[] nameEtries = altNamesParam.split( "," );
        
        for( String entry:nameEtries ) {
          String[] values = entry.split( ":" );
          
          // A value that itself contains a colon splits into more than two parts and is rejected
          // here.
          if( values.length != 2 ) {
            setBadRequestResponse( request, response, servletOut, "Invalid subject alternative name" );
            
            return;
          }
          
          Integer type;
          
          try {
            // Any integer is accepted; no range is checked at this point.
            type = Integer.parseInt( values[0] );
          } catch( NumberFormatException e ) {
            setBadRequestResponse( request, response, servletOut, "Invalid subject alternative name type" );
             
            return;
          }
          
          names.add( new Pair<>( type, values[1] ) );
        }
      }

      CSRDetails csrRequest = new CSRDetails(
          alias, commonName, organizationalUnit, organization, locality, state, country, names, 
          keyLength, algorithm );
      
      LOGGER.logBuilderInfo( "doGet - create CSR: ", csrRequest );

      try {
        // Headers are set before createCSR writes any bytes, because they cannot change once the
        // response is committed. The file name is the alias plus ".csr".
        response.setContentType( "application/octet-stream" );
        response.setHeader( "Content-Disposition", "attachment; filename=\"" + alias + ".csr\"" );
        // Passing the request lets the gateway check authorization, which surfaces as
        // UnauthorizedOperationException and is answered with 401.
        CSRManager csrManager = (CSRManager)SecurityGateway.getInstance().requestInterface( 
            request, InterfaceType.CSR, Component.SYSTEM );
        // OutputStreamWriter without a charset argument encodes with the platform default charset.
        csrManager.createCSR( csrRequest, new OutputStreamWriter( servletOut ) );
        response.setStatus( HttpServletResponse.SC_OK );
        
        SECURITY_LOGGER.logEvent( new LogEvent( EventCodes.UPDATE_CSR, request.getRemoteUser(), 
        		null, ACTION_TEXT, null, null, null ) );
        // Runs after the success event is logged. Anything thrown here reaches the Throwable
        // handler below.
        CasServiceImpl.pushFilesToClusterAndProcessResults( InterfaceType.CSR, Component.SYSTEM, 
            csrManager.getCertificateFiles(), request.getRemoteUser() );
      } catch( UnauthorizedOperationException e ) {
        setExceptionResponse( request, response, servletOut, HttpServletResponse.SC_UNAUTHORIZED, "Unauthorized access", e );
      } catch( Throwable e ) {
        setExceptionResponse( request, response, servletOut, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, 
            "Failed to create certificate signing request", e );
      } 
    } catch( IOException e ) {
      LOGGER.logException( e, "Failed to fill response: ", e );
    }
  }
  
  /**
   * Records the failure with the description as event detail, then answers 400 with the
   * description as the plain-text body.
   */
  private void setBadRequestResponse( HttpServletRequest request, HttpServletResponse response, ServletOutputStream servletOut,
      String description ) throws IOException {
    SECURITY_LOGGER.logEvent( new LogEvent( EventCodes.UPDATE_CSR_FAILED, request.getRemoteUser(), 
        null, ACTION_TEXT, null, null, description ) );
    LOGGER.logBuilderWarn( description );
    response.setStatus( HttpServletResponse.SC_BAD_REQUEST );
    response.setContentType( TEXT_CONTENT );
    servletOut.println( description );
  }
  
  /**
   * The event, the status and the body all use e.getMessage(); description only prefixes the log
   * line.
   */
  private void setExceptionResponse( HttpServletRequest request, HttpServletResponse response, ServletOutputStream servletOut,
      int code, String description, Throwable e ) throws IOException {
    SECURITY_LOGGER.logEvent( new LogEvent( EventCodes.UPDATE_CSR_FAILED, request.getRemoteUser(), 
        null, ACTION_TEXT, null, null, e.getMessage() ) );
    LOGGER.logException(  e, description, ": ", e  );
    response.setStatus( code );
    response.setContentType( TEXT_CONTENT );
    servletOut.println( e.getMessage() );
  }
}
