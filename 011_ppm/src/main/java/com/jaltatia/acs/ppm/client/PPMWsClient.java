/*
 * Sends an XML request to the PPM web service over HTTP or HTTPS and turns the reply into a
 * PPMResponse, answering a Digest challenge by hand when the server replies 401. The constructor
 * or the setters fill the shared fields: URL, HttpClient, method name, request entity and SIP
 * credentials. execute then checks the SM certificate revocation record for the host, validates
 * those fields and, for POST only, hands off to executePostMethod. On a 401 the challenge header
 * is parsed into a map, a Digest response is computed from the SIP password and the server nonce
 * with the MD5 and hex helpers, and the same PostMethod is sent again.
 */
package com.jaltatia.acs.ppm.client;

import com.jaltatia.acs.ppm.constants.PPMConstants;
import com.jaltatia.acs.ppm.utils.DomParserUtils;
import com.jaltatia.acs.ppm.utils.PPMResponse;
import com.jaltatia.cas.certrevocation.dao.CertRevocationStoreHolder;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.dto.CertificateRevocationServerDto;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.servercommunication.ServerCommunicationException;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.w3c.dom.Document;

/**
 * Represents a PPM client and contains HttpClient Methods for communicating
 * with PPM server.
 **/
public class PPMWsClient {

    /** Status code used when the PPM service is unavailable. */
    private static final int ERROR_CODE_503 = 503;
    /** The logger. */
    private static final Logger LOGGER = LoggerManager
            .getLogger(PPMWsClient.class.getName());
    /** The host. */
    private String host = null;
    /** The ppm url. */
    private URL ppmUrl = null;
    /** The http client. */
    private HttpClient httpClient = null;
    /** The http method name. */
    private String httpMethodName = null;
    /** The request xml. */
    private RequestEntity requestEntity;

    /** The sip user name. */
    private String sipUserName = null;

    /** The sip user name password. */
    private String sipUserNamePassword = null;
    /**
     * Mask that keeps the low four bits of an int; toAsciiBytes uses it to isolate the high half
     * of each byte after shifting.
     */
    private static final byte OXF = (byte) 0x0f;
    /**
     * Same mask value as OXF, used by toAsciiBytes for the low half of each byte.
     */
    private static final byte OXOF = (byte) 0x0f;
    /**
     * createPpmWebUrl maps this port to https and NONSSL_PORT to http; any other port also gets
     * https.
     */
    private static final int SSL_PORT = 443;
    private static final int NONSSL_PORT = 80;

    /**
     * Leaves every field null, so execute returns null until the setters have supplied URL,
     * client, method name and SIP credentials.
     */
    public PPMWsClient() {

    }

    /**
     * Instantiates a new PPM client.
     *
     * @param ppmHost
     *            the ppm host
     * @param ppmPort
     *            the ppm port
     * @param httpMethodName
     *            the http method name
     * @param requestXml
     *            the req dom
     * @param sipUserName
     *            the sip user name
     * @param sipUserPassword
     *            the password
     */
    public PPMWsClient(final String ppmHost, final int ppmPort,
            final String httpMethodName, final String requestXml,
            final String sipUserName, final String sipUserPassword) {
        // If either exception is thrown, the fields assigned after the failing step stay null. For
        // example, a MalformedURLException from createPpmWebUrl leaves ppmUrl, httpClient and the
        // credentials unset, so isValidClient later rejects the client and execute returns null
        // instead of throwing.
        try {
            host = ppmHost;
            ppmUrl = createPpmWebUrl(ppmHost, ppmPort);
            httpClient = new HttpClient();
            this.httpMethodName = httpMethodName;
            this.sipUserName = sipUserName;
            sipUserNamePassword = sipUserPassword;
            // The XML is wrapped once as a UTF-8 text/xml StringRequestEntity, which can be
            // written more than once, so executePostMethod can post it again when answering a 401.
            requestEntity = new StringRequestEntity(requestXml, "text/xml",
                    "UTF-8");
        } catch (final UnsupportedEncodingException
                | MalformedURLException e ) {
            LOGGER.logBuilderError("Exception in initializing  PPM client: ",
                    e);
        }
    }

    /**
     * Gets the host.
     *
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * Sets the host.
     *
     * @param host
     *            the host to set
     */
    public void setHost(final String host) {
        this.host = host;
    }

    /**
     * Gets the ppm url.
     *
     * @return the ppmUrl
     */
    public URL getPpmUrl() {
        return ppmUrl;
    }

    /**
     * Sets the ppm url.
     *
     * @param ppmUrl
     *            the ppmUrl to set
     */
    public void setPpmUrl(final URL ppmUrl) {
        this.ppmUrl = ppmUrl;
    }

    /**
     * Gets the http method name.
     *
     * @return the httpMethodName
     */
    public String getHttpMethodName() {
        return httpMethodName;
    }

    /**
     * Sets the http method name.
     *
     * @param httpMethodName
     *            the httpMethodName to set
     */
    public void setHttpMethodName(final String httpMethodName) {
        this.httpMethodName = httpMethodName;
    }

    /**
     * Gets the request xml.
     *
     * @return the requestEntity
     */
    public RequestEntity getRequestEntity() {
        return requestEntity;
    }

    /**
     * Sets the request xml.
     *
     * @param requestEntity
     *            the new request entity
     */
    public void setRequestEntity(final RequestEntity requestEntity) {
        this.requestEntity = requestEntity;
    }

    /**
     * Gets the http client.
     *
     * @return the httpClient
     */
    public HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Sets the http client.
     *
     * @param httpClient
     *            the httpClient to set
     */
    public void setHttpClient(final HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Gets the sip user name.
     *
     * @return the sipUserName
     */
    public String getSipUserName() {
        return sipUserName;
    }

    /**
     * Sets the sip user name.
     *
     * @param sipUserName
     *            the sipUserName to set
     */
    public void setSipUserName(final String sipUserName) {
        this.sipUserName = sipUserName;
    }

    /**
     * Gets the sip user name password.
     *
     * @return the sipUserNamePassword
     */
    public String getSipUserNamePassword() {
        return sipUserNamePassword;
    }

    /**
     * Sets the sip user name password.
     *
     * @param sipUserNamePassword
     *            the sipUserNamePassword to set
     */
    public void setSipUserNamePassword(final String sipUserNamePassword) {
        this.sipUserNamePassword = sipUserNamePassword;
    }

    /**
     * Creates the ppm web url.
     *
     * @param host
     *            the host
     * @param port
     *            the port
     * @return the url
     * @throws MalformedURLException
     *             the malformed url exception
     */
    private URL createPpmWebUrl(final String host, final int port)
            throws MalformedURLException {
        URL url = null;
        String protocol = null;
        // This path must match the URI that generateAuthHeaderString hashes and buildAuthString
        // sends, and both repeat it as a literal.
        final String ppmWebAddress = "/axis/services/PPM";
        if (port == SSL_PORT) {
            protocol = "https";
        } else if (port == NONSSL_PORT) {
            protocol = "http";
        } else {
            // Default
            protocol = "https";
        }

        url = new URL(protocol, host, port, ppmWebAddress);
        LOGGER.logBuilderFine("URL is : " + url);

        return url;
    }

    /**
     * Check SM certificate revokation.
     *
     * @param host
     *            the host
     * @throws ServerCommunicationException
     *             in case the certificate is revoked or not valid
     */
    private void checkSMCertificateRevokation(final String host)
            throws ServerCommunicationException {
        LOGGER.logBuilderFine("Checking certificate revocation status of SM server :"
                + host);
        CertificateRevocationServerDto certRevDetails;
        try {
            // Looks up the record for server type "SM" and this host; a missing record (null) lets
            // the call go ahead, and only a record flagged not valid stops it.
            certRevDetails = CertRevocationStoreHolder
                    .getCertificateRevocationStore()
                    .getByServerAndServerFqdn("SM", host);

            LOGGER.logBuilderFine(certRevDetails);
            if (certRevDetails!=null && certRevDetails.isCertNotValid()) {
                LOGGER.logBuilderError(" Could not connect as SM Certificate is revoked or not valid.");
                throw new ServerCommunicationException(
                        " Could not connect as SM Certificate is revoked or not valid.");
            }
        } catch (final CommonDataStoreException e) {
            // A store failure is logged and swallowed, so the PPM call still proceeds when the
            // revocation status cannot be read.
            LOGGER.logBuilderError(e, "Unable to fetch SM server status",
                    e.getMessage());
        }
    }
    /**
     * Executes to check if certificate is revoke else not call the SM Web
     * service.
     *
     * @return the PPM response
     * @throws ServerCommunicationException
     *             the server communication exception
     */
    public PPMResponse execute() throws ServerCommunicationException {
        // Runs before the field check, so a revoked SM certificate throws
        // ServerCommunicationException even for a client that would fail isValidClient.
        checkSMCertificateRevokation(host);
        PPMResponse ppmResponse = null;
        // An invalid client, or any method name other than POST (case ignored), makes execute
        // return null without contacting the server.
        if (isValidClient()) {
            LOGGER.logBuilderFine("Processing the req \n");
            LOGGER.logBuilderFine("SIP Handle: ", getSipUserName());
            final List<String> authPrefs = new ArrayList<>();
            LOGGER.logBuilderFine("Host: " + getPpmUrl().getHost() + " Port: "
                    + getPpmUrl().getPort());
            // Registers the SIP user and password for exactly the URL's host and port, and puts
            // Digest first in the auth scheme priority of the shared HttpClient.
            httpClient
                    .getState()
                    .setCredentials(
                            new AuthScope(getPpmUrl().getHost(), getPpmUrl()
                                    .getPort()),
                            new UsernamePasswordCredentials(getSipUserName(),
                                    getSipUserNamePassword()));
            authPrefs.add(AuthPolicy.DIGEST);
            httpClient.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY,
                    authPrefs);
            if (getHttpMethodName().equalsIgnoreCase("POST")) {
                ppmResponse = executePostMethod();
            }
        }
        return ppmResponse;

    }

    /**
     * Execute post method.
     *
     *
     * @return the PPM response
     */
    private PPMResponse executePostMethod() {
        PPMResponse ppmResponse = null;
        Document doc = null;
        final PostMethod postMethod = new PostMethod(getPpmUrl().toString());
        // Automatic authentication is turned off for this method, so a 401 comes back to this
        // code, which builds the Digest Authorization header itself below.
        postMethod.setDoAuthentication(false);
        postMethod.setRequestEntity(getRequestEntity());
        try {
            final int status = httpClient.executeMethod(postMethod);
            // The body is read into a String before releaseConnection runs in the finally block,
            // so it stays usable after the connection is given back.
            final String response = postMethod.getResponseBodyAsString();
            LOGGER.logBuilderFine("Status: ", status, " Response: ", response);

            // Header logging is guarded so the loop over response headers only runs when fine
            // logging is on.
            if (LOGGER.isFineEnabled()) {
                final Header[] headers = postMethod.getResponseHeaders();
                for (final Header hdr : headers) {
                    LOGGER.fine("Header: " + hdr.getName() + " value: "
                            + hdr.getValue());
                }
            }
            if (status == HttpStatus.SC_OK) {
                LOGGER.logBuilderFine("Success Response: ", status);
                // On 200 the trimmed body is parsed to a DOM and wrapped with no fault code or
                // fault text.
                doc = DomParserUtils.convertStringtoDom(response.trim());
                ppmResponse = new PPMResponse(status, null, null, doc);
            } else if (status == HttpStatus.SC_UNAUTHORIZED) {
                LOGGER.logBuilderFine("Unauthorised Response: ", status);
                // Builds the Authorization header from the text of the WWW-Authenticate header and
                // the SIP credentials, then re-executes the same PostMethod, resending the request
                // entity; only this single retry is made.
                postMethod.setRequestHeader("Authorization",
                        generateAuthHeaderString(postMethod
                                .getResponseHeader("WWW-Authenticate")
                                .toString(), getSipUserName(),
                                getSipUserNamePassword()));

                final int rstatus = httpClient.executeMethod(postMethod);
                final String rResponse = postMethod.getResponseBodyAsString();
                // The retry body is parsed before its status is checked, so a failing retry still
                // yields a PPMResponse carrying the SOAP fault found in that document.
                doc = DomParserUtils.convertStringtoDom(postMethod
                        .getResponseBodyAsString().trim());
                LOGGER.logBuilderFine("Status: ", rstatus,
                        " Response: " + rResponse, "doc", doc);
                if (rstatus == HttpStatus.SC_OK) {
                    ppmResponse = new PPMResponse(rstatus, null, null, doc);
                } else {
                    ppmResponse = returnFailureResponse(rstatus, doc);
                }
            } else {
                LOGGER.finer("Failed Response PPM ");
                // For any other status the body is parsed; when parsing yields null, ppmResponse
                // stays null and null is returned.
                doc = DomParserUtils.convertStringtoDom(response.trim());
                if (doc != null) {
                    printFailureResponse(doc);
                    ppmResponse = returnFailureResponse(status, doc);
                }

            }
        } catch (final IOException e) {
            LOGGER.error("Error in PPM", e);
            // Any I/O failure from either send is reported as status ERROR_CODE_503 with the
            // exception message and text, rather than thrown to the caller.
            ppmResponse = new PPMResponse(ERROR_CODE_503,
                    e.getMessage(), e.toString());
            return ppmResponse;
        } finally {
            // Runs on every path, including the early return in the catch block, so the connection
            // is always released.
            postMethod.releaseConnection();
        }
        return ppmResponse;
    }

    /**
     * Checks if is valid client.
     *
     * @return true, if is valid client
     */
    private boolean isValidClient() {
        // URL and client must be non-null and method name, SIP user and password non-empty; a
        // constructor that failed part way leaves some of these null.
        if (getPpmUrl() == null
                || getHttpClient() == null
                || CommonUtils.isAnyStringsNullOrEmpty(getHttpMethodName(),
                        getSipUserName(), getSipUserNamePassword())) {
            return false;

        }
        LOGGER.logBuilderFine("PPM URL: " + getPpmUrl());
        return true;

    }

    /**
     * Prints the failure response.
     *
     * @param doc
     *            the doc
     */
    private void printFailureResponse(final Document doc) {

        // Expects both faultcode and faultstring elements in the document; only the first of each
        // is logged.
        LOGGER.fine("PPM_FaultCode: "
                + doc.getElementsByTagName("faultcode").item(0)
                        .getTextContent());
        LOGGER.fine("PPM_FaultResponse: "
                + doc.getElementsByTagName("faultstring").item(0)
                        .getTextContent());

    }

    /**
     * Return failure response.
     *
     * @param status
     *            the status
     * @param doc
     *            the doc
     * @return the PPM response
     */
    private PPMResponse returnFailureResponse(final int status,
            final Document doc) {
        // Example: a fault reply with status 500 gives PPMResponse(500, first faultcode text,
        // first faultstring text, doc); a null document gives null.
        if (doc == null) {
            return null;
        }
        return new PPMResponse(status, doc.getElementsByTagName("faultcode")
                .item(0).getTextContent(), doc.getElementsByTagName("faultstring")
                .item(0).getTextContent(), doc);

    }

    /**
     * Generate auth header string.
     *
     * @param authString
     *            the auth string
     * @param userName
     *            the user name
     * @param password
     *            the password
     * @return the string
     */
    private String generateAuthHeaderString(final String authString,
            final String userName, final String password) {
        // Any null or empty input yields a null header, and the password is logged only as a mask.
        if (CommonUtils.isAnyStringsNullOrEmpty(authString, userName, password)) {
            LOGGER.logBuilderError("Invalid parameters generateAuthHeaderString :authString ",
                    authString, "userName  ", userName, "password ",
                    password == null ? null : "****");
            return null;
        }

        LOGGER.logBuilderFine("generateAuthHeaderString: ", authString);
        final Map<String, String> authMap = getAuthResponseHeaderMap(authString);

        LOGGER.logBuilderFine("authMap: ", authMap);
        // nc stays at 00000001 because each header is built for a single retry together with a
        // fresh cnonce.
        final String nc = "00000001";
        final String cnonce = createCnonce();

        final MessageDigest md = generateMessageDigest();

        // The password is read as hex digits, two per byte, and toAsciiBytes writes them back as
        // lowercase hex, so it serves directly as the first hash input. For example, "AB12"
        // becomes bytes 0xAB, 0x12 and then "ab12".
        final byte[] a1 = toBytes(password);

        final byte ha1[] = toAsciiBytes(a1);

        // Without MD5 the map gets no username, response, cnonce or nc, and the header carries
        // only the challenge fields and uri.
        if (null != md) {
            md.reset();
            // The second hash input is the hex-encoded MD5 of "POST", the separator and the
            // service path.
            md.update("POST".getBytes(Charset.defaultCharset()));
            md.update(PPMConstants.SEP);
            md.update("/axis/services/PPM".getBytes(Charset.defaultCharset()));
            final byte a2[] = md.digest();
            final byte ha2[] = toAsciiBytes(a2);
            // The response is the MD5 of the first hash input, nonce, nc, cnonce, qop and the
            // second hash, each joined by PPMConstants.SEP; nonce and qop come from the server's
            // challenge map.
            md.reset();
            md.update(ha1);
            md.update(PPMConstants.SEP);
            md.update(authMap.get("nonce").getBytes(Charset.defaultCharset()));
            md.update(PPMConstants.SEP);
            md.update(nc.getBytes(Charset.defaultCharset()));
            md.update(PPMConstants.SEP);
            // A null cnonce is skipped but the separator after it is still written, so the number
            // of fields stays the same.
            if (null != cnonce) {
                md.update(cnonce.getBytes(Charset.defaultCharset()));
            }
            md.update(PPMConstants.SEP);
            md.update(authMap.get("qop").getBytes(Charset.defaultCharset()));
            md.update(PPMConstants.SEP);
            md.update(ha2);
            final byte[] digestChar = toAsciiBytes(md.digest());
            final String digest = new String(digestChar,
                    Charset.defaultCharset());
            LOGGER.logBuilderFine("response digest: " + digest);
            // The computed values are added to the challenge map, so buildAuthString echoes realm,
            // nonce, qop and any other challenge fields alongside them.
            authMap.put("username", userName);
            authMap.put("response", digest);
            authMap.put("cnonce", cnonce);
            authMap.put("nc", nc);

        } else {
            LOGGER.logBuilderError("Message Digest for user authentication  is null.");
        }

        return buildAuthString(authMap);

    }

    /**
     * Converts to bytes.
     *
     * @param hashStr
     *            the hash str
     * @return the byte[]
     */
    private byte[] toBytes(final String hashStr) {
        // Requires an even-length string of hex digits. An odd length makes the last substring run
        // past the end, and a non-hex pair makes parseShort throw NumberFormatException. Example:
        // "0aff" gives {0x0a, 0xff}, where the cast keeps the low eight bits of 255, so the second
        // byte is -1.
        final byte hexArray[] = new byte[hashStr.length() / 2];
        int j = 0;
        for (int i = 0; i < hashStr.length(); i += 2) {
            hexArray[j] = (byte) Short.parseShort(
                    hashStr.substring(i, (i + 2)), 16);
            j++;
        }
        return hexArray;
    }

    /**
     * To ascii bytes.
     *
     * @param arr
     *            the arr
     * @return the byte[]
     */
    private byte[] toAsciiBytes(final byte[] arr) {

        // Each input byte becomes two lowercase hex ASCII bytes, high half first, so the result is
        // twice as long as the input.
        final byte[] hashhex = new byte[arr.length * 2];
        int temp;
        for (int i = 0; i < arr.length; i++) {
            // The shift copies the sign bit for negative bytes, and the mask drops it, leaving a
            // value from 0 to 15. Example: byte 0xAB gives 10, and 10 + 97 - 10 = 97, the code of
            // 'a'; the low half 11 gives 'b'.
            temp = (arr[i] >> 4) & OXF; // logic right shift
            // Values 0 to 9 add 48 to land on the ASCII digits, and values 10 to 15 land on the
            // ASCII letters a to f.
            if (temp <= 9) {
                temp = temp + 48;
            } else {
                temp = temp + 97 - 10;
            }
            hashhex[i * 2] = (byte) temp;
            temp = arr[i] & OXOF;
            if (temp <= 9) {
                temp = temp + 48;
            } else {
                temp = temp + 97 - 10;
            }
            hashhex[i * 2 + 1] = (byte) temp;
        }

        return hashhex;
    }

    /**
     * Generate message digest.
     *
     *
     * @return the message digest
     */
    private MessageDigest generateMessageDigest() {
        MessageDigest md = null;
        try {
            // A failure is logged and null is returned, and generateAuthHeaderString then skips
            // the response computation.
            md = MessageDigest.getInstance("MD5");
        } catch (final Exception e) {
            LOGGER.logBuilderFiner("" + e.getMessage());
            LOGGER.logBuilderError("error in generateMessageDigest: ", e);
        }
        return md;
    }

    /**
     * Creates a cnonce value based on the current time.
     *
     * @return The cnonce value as String, or null if MD5 is not supported.
     */
    private String createCnonce() {
        LOGGER.logBuilderFiner("enter DigestScheme.createCnonce()");
        String cnonce = null;
        final String digAlg = "MD5";
        MessageDigest md5Helper = null;
        try {
            md5Helper = MessageDigest.getInstance(digAlg);
        } catch (final NoSuchAlgorithmException e) {
            LOGGER.logBuilderError("Exception in createCnonce: ", e);
        }

        if (md5Helper != null) {
            // The cnonce is the current time in milliseconds as decimal text, hashed with MD5 and
            // hex-encoded into 32 characters by encode.
            cnonce = Long.toString(System.currentTimeMillis());
            cnonce = encode(md5Helper.digest(EncodingUtil
                    .getAsciiBytes(cnonce)));

        }
        return cnonce;
    }

    /**
     * Encodes the 128 bit (16 bytes) MD5 digest into a 32 characters long
     * <CODE>String</CODE> according to RFC 2617.
     *
     * @param binaryData
     *            array containing the digest
     * @return encoded MD5, or <CODE>null</CODE> if encoding failed
     */
    private String encode(final byte[] binaryData) {
        LOGGER.finer("enter DigestScheme.encode(byte[])");
        // Only 16-byte input, the size of an MD5 digest, is encoded; any other length returns
        // null.
        if (binaryData.length != 16) {
            return null;
        }

        final char[] buffer = new char[32];
        for (int i = 0; i < 16; i++) {
            // Example: byte 0x3F splits into high 3 and low 15 and is written as "3f".
            final int low = binaryData[i] & 0x0f;
            final int high = (binaryData[i] & 0xf0) >> 4;
            buffer[i * 2] = hexadecimal[high];
            buffer[(i * 2) + 1] = hexadecimal[low];
        }

        return new String(buffer);
    }

    /** hexadecimal characters. */
    private static final char[] hexadecimal = new char[]{'0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Gets the auth response header map.
     *
     * @param authString
     *            the auth string
     * @return the auth response header map
     */
    public Map<String, String> getAuthResponseHeaderMap(final String authString) {
        final Map<String, String> authResponseMap = new HashMap<>();
        // Removes the header name and scheme from the header's text, then every double quote, and
        // splits the rest on commas.
        String authHeaderString = authString.replaceAll(
                "WWW-Authenticate: Digest", "");
        authHeaderString = authHeaderString.replaceAll("\"", "");
        final List<String> authParmList = Arrays
                .asList(authHeaderString.split(","));
        if (authParmList != null && !authParmList.isEmpty()) {
            for (final String parm : authParmList) {
                // Each piece is split at its first '=', so a value keeps any later '='. Example:
                // 'Digest realm="r", nonce="n1=="' gives realm -> r and nonce -> n1==. A piece
                // without '=' makes substring throw, and a repeated name keeps its last value.
                final String parmName = parm.substring(0, parm.indexOf("="))
                        .trim();
                final String parmValue = parm.substring(parm.indexOf("=") + 1,
                        parm.length()).trim();
                authResponseMap.put(parmName, parmValue);

            }

        }

        return authResponseMap;
    }

    /**
     * Builds the auth string.
     *
     * @param authMap
     *            the auth map
     * @return the string
     */
    private String buildAuthString(final Map<String, String> authMap) {
        final StringBuilder sb = new StringBuilder();
        // The output has the form Digest name="value", ..., uri="/axis/services/PPM". Entries
        // follow HashMap iteration order, which is not fixed, and uri always comes last.
        sb.append("Digest");
        sb.append(" ");
        for (final Map.Entry<String, String> entry : authMap.entrySet()) {
            sb.append(entry.getKey());
            // Every value is written in quotes, including nc and qop.
            sb.append("=\"");
            sb.append(entry.getValue());
            sb.append("\"");
            sb.append(", ");

        }
        sb.append("uri=\"/axis/services/PPM\"");
        LOGGER.logBuilderFine("Auth Header: " + sb.toString());
        return sb.toString();
    }

}
