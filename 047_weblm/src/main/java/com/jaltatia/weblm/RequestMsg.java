/*
 * A Properties map holding one request's parameters, created with its "request" type. send adds an
 * "xni" value and the client host id, validates the URL, and posts itself through
 * HttpConnection.writeProperties. It then decodes the reply into a ReplyMsg and checks the reply's
 * type and xni against this request. Every failure reaches the caller as a LicenseException.
 */
package com.jaltatia.weblm;

import com.jaltatia.weblm.hostidgenerator.HostIDGenerator;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/**
 * A class to send a request message to a servlet.
 */
class RequestMsg extends Properties {
    
    public RequestMsg(String requestType) {
        super();
        // The type is sent with the parameters and later compared with the reply's type.
        setProperty("request", requestType);
    }

    void addParameter(String keyword, String value) {
        // Null keys or values are skipped silently, because Properties, as a Hashtable, rejects
        // nulls.
        if (keyword == null || value == null) {
            return;
        }
        setProperty(keyword, value);
    }
    
    void addParameter(String keyword, int value) {
        if (keyword == null) {
            return;
        }
        // The int is stored as a decimal string, since Properties values are strings.
        setProperty(keyword, Integer.toString(value));
    }

    String getRequestType() {
        return getProperty("request");
    }
    
    ReplyMsg send(String serverURLString, int timeout, int retryCount, int retryInterval, String username, String password)
        throws LicenseException 
            {
                ReplyMsg response; // The response from servlet
                
                try {

                    // This value is kept to check the reply's "xni" parameter with XNI.decode.
                    int sendXNI = XNI.next();
                    this.addParameter("xni", Integer.toString(sendXNI));

                    // Add the client host ID to the request message
                    try {
                        // Any failure to get the host id is ignored, and the request is sent
                        // without "clienthostid".
                        this.addParameter("clienthostid", HostIDGenerator.getHostID());
                    } catch (Exception e) { /* ignore */ }

                    URL serverURL = new URL(serverURLString);
                    String protocol = serverURL.getProtocol();
                    if (! (serverURLString.startsWith("http://") || serverURLString.startsWith("https://") || 
                           serverURLString.startsWith("HTTP://") || serverURLString.startsWith("HTTPS://"))) {
                        throw new LicenseException(LicenseException.INVALID_URL, "Invalid or unsupported url - " + serverURLString + ".");
                    }
                    if ((serverURL.getHost() == null) || (serverURL.getHost().equals(""))) {
                        throw new LicenseException(LicenseException.UNKNOWNHOST, "Invalid url - " + serverURLString + ".");
                    }
                    HttpConnection connection = new HttpConnection(serverURL, timeout, protocol);
                    // Writes this map, including xni and clienthostid, as the request body.
                    String replyString = connection.writeProperties(this, retryCount, retryInterval, username, password );
                    response = HttpConnection.decodeFromString(replyString);
                    if (response == null) {
                        throw new LicenseException(LicenseException.INVALID_RESPONSE_FROM_SERVER);
                    }

                    String responseType = response.getType();
                    if (responseType == null) {
                        throw new LicenseException(LicenseException.INVALID_RESPONSE_FROM_SERVER);
                    } else if (responseType.equals("error")) {
                        // An "error" reply carries the server's code, which the LicenseException
                        // constructor normalizes; a type that does not match the request is
                        // reported with the reply's type as extra info.
                        int errorCode = response.getErrorCode();
                        throw new LicenseException(errorCode);
                    } else if (! responseType.equals(getRequestType())) {
                        throw new LicenseException(LicenseException.INVALID_RESPONSE_FROM_SERVER, responseType);
                    }


                    // Verify the XNI value returned by the server
                    if (! XNI.decode(sendXNI, response.getIntParameter("xni")) ) {
                        // Thrown when XNI.decode rejects the reply's xni compared with the value
                        // sent.
                        throw new LicenseException(LicenseException.INVALID_RESPONSE_FROM_SERVER, "Unexpected XNI value received from server.");
                    }
                } catch (MalformedURLException mfue) {
                    // This catch must stay before the IOException catch, because
                    // MalformedURLException is a subclass of IOException.
                    throw new LicenseException(LicenseException.INVALID_URL_PROTOCOL, mfue.getMessage());
                } catch (IOException e) {
                    throw new LicenseException(LicenseException.SERVER_CONNECTION_PROBLEM, e.getMessage());
                } catch (LicenseException e) {
                    // Rethrown as-is so the generic catch below does not wrap it a second time.
                    throw e;
                } catch (Exception e) {
                    // Other exceptions, such as the IllegalArgumentException from an invalid
                    // hostname setting, become INTERNAL_ERROR.
                    e.printStackTrace();
                    throw new LicenseException(LicenseException.INTERNAL_ERROR, e.getMessage());
                }

                return response;
            }

}
