/*
 * Sends a Properties map to a server URL and returns the server's one-line reply. writeProperties
 * URL-encodes the map with encodeToString, opens the connection and, for https, installs an
 * SSLContext from createSecureSocketContext and applies the hostname-validation setting. Both
 * settings come from the lazily loaded static properties in getProperties. The body goes through
 * WebLMClientUtil.processRequest before writing, and the reply line goes through processResponse
 * before it is returned; decodeFromString then turns that text into a ReplyMsg. Opening the output
 * stream goes through getStream, which retries using counters that writeProperties resets, and
 * static state is shared by every instance.
 */
package com.jaltatia.weblm;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;

/**
 * A class that encapsulates an HTTP connection to send and receive the
 * contents of a Properties object to a servlet through a URL.
 */
public class HttpConnection {

    /**
     * Used for both encoding and decoding name/value pairs, so the two directions always agree.
     */
    static final String URLEncoding = "UTF-8";
    /**
     * Appended to the server install paths in getCertFilePath, and used alone as the fallback
     * resolved against the working directory.
     */
    static String TRUSTSTORE_FILE = "trustedcert.properties"; 
	/**
	 * Kept between calls; while no override is set, getCertFilePath recomputes it and may reuse
	 * the previous value when no home variable is set.
	 */
	private static File certFilePath= null;
	/**
	 * Set only by setCertFilePath; once true, getCertFilePath returns the given file unchanged,
	 * even if it is null.
	 */
	private static boolean overrideDefaultTruststore = false;
	
	// Trust manager algorithm names for Sun and IBM JVMs
    static final String SunX509 = "SunX509";
    /**
     * Picked in createSecureSocketContext when the java.vendor system property contains "IBM";
     * otherwise SunX509 is used.
     */
    static final String IBMX509 = "IbmX509";
    static final String protocolName = "TLS";
    static final String DEFAULT_TRUSTSTORE_CONTAINER_MANAGED = "false";
    /**
     * Both "ignore" and an empty value make writeProperties install a hostname verifier that
     * returns true for every host.
     */
    static final String DEFAULT_HOSTNAME_VALIDATION_ENABLE = "ignore";
    static final String trustStoreContainerManagedProperty = "WebLM.trustStoreContainerManaged";
    static final String hostnameValidationProperty = "WebLM.hostnameValidationEnable";
    /**
     * Overwritten from the cached properties on every https call to writeProperties.
     */
    String hostnameValidationEnable = DEFAULT_HOSTNAME_VALIDATION_ENABLE;
    /**
     * Static and rewritten each time createSecureSocketContext or isTrustStoreContainerManaged
     * reads the property.
     */
    private static String trustStoreContainerManaged = DEFAULT_TRUSTSTORE_CONTAINER_MANAGED;
    final URL servletURL;
    /**
     * Passed to setConnectTimeout in milliseconds; the read timeout is fixed separately.
     */
    final int timeout;

    // Define readTimeout Constant to be used the URL connection. this is constant and is not allowed to be configurable
    final int readTimeout = 5000;

    final String protocol;

    //Varibale to maintain retries count
    private int maxRetryCount = 0;
    //variable to maintain count of retry done
    private int currRetryCount = 0;

    //variable to maintain retry interval in mili seconds
    private int retryInterval = 0;

    /**
     * True only when writeProperties receives a retry count of -1.
     */
    private boolean isInfiniteRetry = false;
    /**
     * This message must match case-insensitively on the SSLHandshakeException, and the next one on
     * its EOFException cause, before getStream reports SERVER_CURRENTLY_BUSY.
     */
    private static final String SSLBusyExceptionString = "Remote host closed connection during handshake";
    private static final String EOFBusyExceptionString = "SSL peer shut down incorrectly";
    /**
     * Null until the first getProperties call; it is loaded once and then reused for the life of
     * the class.
     */
    static Properties properties;
    /**
     * Handed to TrustManagerFactory.init when the truststore is not container managed.
     */
    static KeyStore keyStore;
    
    /**
     * Only stores the settings; nothing touches the network until writeProperties.
     */
    public HttpConnection(URL servletUrl, int timeout, String protocol) {
        this.servletURL = servletUrl;
        this.timeout    = timeout;
        this.protocol   = protocol;
    }

    /**
     * Contacts the licensing server, sends the given properties and returns
     * the decoded reply.
     *
     * @exception LicenseException if it cannot complete the exchange
     */
    public String writeProperties(Properties args, int retryCount, int retryInterval, String username,
				String password) throws IOException, LicenseException {

	    // The caller gets null and no connection is opened.
	    if (args == null) {
            return null;      // Nothing to write
        }

	/*
	* this method uses currRetryCount to find number of retries, maxRetryCount to store the number of retries to do set by user, retryInterval to sleep fpr.
	*/
	this.maxRetryCount = retryCount;
	this.retryInterval = retryInterval;
	// The counters are reset on every call so an instance can be reused. getStream counts
	// attempts, so retryCount is the total number of attempts: with 3, attempts 1 and 2 sleep and
	// retry, and attempt 3 throws. Zero or any other negative value gives a single attempt.
	this.currRetryCount = 0;
	this.isInfiniteRetry = false;
	if (retryCount == -1) {
		this.isInfiniteRetry = true;
	}

        // Encoded before the connection is opened, so an encoding error leaves no connection
        // behind.
        String argString = HttpConnection.encodeToString(args);

	    // openConnection does not connect; the actual connect happens in getStream, so every
	    // setting below must be applied before that call.
	    URLConnection con = servletURL.openConnection();
	
        if (protocol.equals("https")) {
            SSLContext ctx = createSecureSocketContext();
            if (ctx == null) {
                // createSecureSocketContext reports its own failures by returning null, which ends
                // up here.
                throw new LicenseException(LicenseException.SSL_CONNECTION_PROBLEM, "Unable to create SSLContext");
            }
            ((HttpsURLConnection) con).setSSLSocketFactory(ctx.getSocketFactory());
            // "ignore" (any case) or an empty value accepts every host name, "containerManaged"
            // keeps the connection's default verifier, and any other value throws an unchecked
            // IllegalArgumentException instead of a LicenseException.
            hostnameValidationEnable = getProperties().getProperty(hostnameValidationProperty, DEFAULT_HOSTNAME_VALIDATION_ENABLE);
            if(hostnameValidationEnable.equalsIgnoreCase("ignore") || hostnameValidationEnable.isEmpty()){
                ((HttpsURLConnection) con).setHostnameVerifier((urlHostName, session) -> true);
            }else if(!hostnameValidationEnable.equalsIgnoreCase("containerManaged")){
                throw new IllegalArgumentException("Invalid value for property " + hostnameValidationProperty + " : " +hostnameValidationEnable);
            }
        }
	
        // These must be set before getStream connects, because a URLConnection rejects changes
        // once it is connected.
        con.setConnectTimeout(timeout);
        //setting read timeout to fixed 5 seconds.
        con.setReadTimeout(readTimeout);
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);
       
        // The header is fixed; the body is actually the single string produced by processRequest.
        con.setRequestProperty("Content-Type", "multipart/form-data");

	// The Authorization header is sent only when both the user name and the password are non-null
	// and non-empty.
	if((username!=null) && !(username.equals("")) && (password!=null) && !(password.equals(""))) {
		String userPass = username + ":" + password;
		// The UTF-8 bytes of "user:password" are Base64-encoded; for example, "u:p" becomes "Basic
		// dTpw".
		byte[] base64encodedBytes = Base64.getEncoder().encode(userPass.getBytes("utf-8"));
		String base64encodedString=new String(base64encodedBytes);
		String basicAuth = "Basic " + base64encodedString;
	    	con.setRequestProperty("Authorization", basicAuth);
	 
	}
        // getStream triggers the connect, with retries, and try-with-resources closes the stream
        // after the flush.
        try (DataOutputStream out = getStream(con)) {
            //write encrypted string
            out.writeBytes(WebLMClientUtil.getInstance().processRequest(argString));
            out.flush();
        }

        String replyString;
        // getInputStream can throw IOException for a failed response; that propagates to the
        // caller unchanged.
        try (BufferedReader reader = new BufferedReader(
                                new InputStreamReader(con.getInputStream()))) {
            // Only the first line is read; the reply is expected to be one transformed line.
            replyString = reader.readLine();
            // A missing or blank first line is reported before processResponse would fail on it.
            if (replyString == null || replyString.isEmpty()) {
                throw new LicenseException(LicenseException.INVALID_RESPONSE_FROM_SERVER, "Check if client software version is compatible with server version");
            }
        }
        //decrypt the string before decode
        return WebLMClientUtil.getInstance().processResponse(replyString);
    }

    /**
     * Loops until the output stream opens, and increments currRetryCount before each attempt. On
     * an IOException it either sleeps retryInterval milliseconds and tries again, or maps the
     * error to a LicenseException.
     */
    private DataOutputStream getStream(URLConnection con) throws LicenseException {
	/*
	* this method uses currRetryCount to find number of retries, maxRetryCount to store the number of retries to do set by user, retryInterval to sleep fpr.
	*/
	DataOutputStream out = null;
	while (true) {
		try {
			currRetryCount = currRetryCount + 1;
			out = new DataOutputStream(con.getOutputStream());
			break;
		} catch (IOException ioe) {
			if (isInfiniteRetry || currRetryCount < maxRetryCount) {
				//sleep for configure retry interval
				try {Thread.sleep(retryInterval); } catch (InterruptedException ie) {
                    // An interrupted sleep ends the retries and reports the last I/O error's
                    // message.
                    throw new LicenseException(LicenseException.SERVER_CONNECTION_PROBLEM,  "Thread Interrupted" + ioe.getMessage());
                }
			} else {
			    // All four conditions must hold to report the busy code; any other final failure
			    // becomes SERVER_CONNECTION_PROBLEM with the I/O message.
			    if (ioe instanceof SSLHandshakeException && ioe.getCause() != null &&
                    ioe.getCause() instanceof EOFException && ioe.getMessage().equalsIgnoreCase(SSLBusyExceptionString) &&
                    ioe.getCause().getMessage().equalsIgnoreCase(EOFBusyExceptionString)) {
			        throw new LicenseException(LicenseException.SERVER_CURRENTLY_BUSY);
                } else {
                    throw new LicenseException(LicenseException.SERVER_CONNECTION_PROBLEM, ioe.getMessage());
                }
			}
		}
	}
	return out;
	}

    /**
     * Write out a Properties object to a String as URL parameters.
     */
    public static String encodeToString(Properties args)
        throws IOException
    {
        // Pairs follow the order of propertyNames(), which includes default properties. Both name
        // and value are URL-encoded, for example {request=a b} gives "request=a+b", and an empty
        // map gives "".
        StringBuffer buf = new StringBuffer();

        for (Enumeration names = args.propertyNames();
             names.hasMoreElements(); )
           {
            String name = (String)names.nextElement();
            String value = args.getProperty(name);
            buf.append(URLEncoder.encode(name, URLEncoding) + "=" +
                       URLEncoder.encode(value, URLEncoding));
            // Puts the separator only between pairs, so there is never a trailing "&".
            if (names.hasMoreElements()) buf.append("&");
        }
        return(buf.toString());
    }

    /**
     * Parse a String as URL parameters and return a new ReplyMsg with
     * those parameters.
     */
    public static ReplyMsg decodeFromString(String propsString)
        throws IOException
    {
        // Splits on "&" and then on "="; because URLEncoder encodes both characters, a value such
        // as "x=y" arrives as x%3Dy and decodes back intact. An empty string gives an empty
        // ReplyMsg.
        StringTokenizer st = new StringTokenizer(propsString, "&");

        ReplyMsg replyMsg = new ReplyMsg();

        while (st.hasMoreTokens()) {
            String propString = st.nextToken();
            StringTokenizer pst = new StringTokenizer(propString, "=");
            // A pair needs two tokens, so "a=1&b&c=" keeps only a=1, because empty values and bare
            // names are dropped. Tokens after the second "=" are ignored.
            if (pst.countTokens() > 1) {
                String name = URLDecoder.decode(pst.nextToken(), URLEncoding);
                String value = URLDecoder.decode(pst.nextToken(), URLEncoding);
                replyMsg.setProperty(name, value);
            }
        }
        return(replyMsg);
    }

    /**
     * Creates & returns an SSLContext object.
     * Uses the container's default context when the truststore is container managed,
     * otherwise a context trusting the configured key store.
     *
     * @return SSLContext/Null if an error occurs while creating SSLContext object
     */
    private SSLContext createSecureSocketContext() throws IOException {
        // A property value of "true" (any case, per Boolean.parseBoolean) uses the JVM default
        // context. Anything else builds a TLS context that trusts keyStore. Failures are printed
        // and return null.
        SSLContext ctx = null;
        trustStoreContainerManaged = getProperties().getProperty(trustStoreContainerManagedProperty, DEFAULT_TRUSTSTORE_CONTAINER_MANAGED);
		if (Boolean.parseBoolean(trustStoreContainerManaged)) {
			try {
                ctx = SSLContext.getDefault();
			} catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                ctx = null;
			}
		} else {
			KeyManager keyManagers[] = null; // Since client authentication is not required
            try {
                String vendor = System.getProperty("java.vendor");
                TrustManagerFactory tmf;
                // A null vendor string falls through to SunX509.
                if (vendor != null && vendor.contains("IBM")) {
                    tmf = TrustManagerFactory.getInstance(IBMX509);
                } else {
                    tmf = TrustManagerFactory.getInstance(SunX509);
                }
                tmf.init(keyStore);
                ctx = SSLContext.getInstance(protocolName);
                // Passing null key managers means no client certificate is offered.
                ctx.init(keyManagers, tmf.getTrustManagers(), new SecureRandom());
            } catch (KeyStoreException e) {
                e.printStackTrace();
                ctx = null;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                ctx = null;
            } catch (KeyManagementException e) {
                e.printStackTrace();
                ctx = null;
            }
        }
        return ctx;
    }

    /**
     * @return The path of the trustedcert.properties file.
     */
    public static File getCertFilePath() throws IOException {
        
        // CATALINA_HOME wins over JBOSS_HOME. For example, CATALINA_HOME=/opt/t gives
        // /opt/t/webapps/WebLM/admin/trustedcert.properties.
        if(overrideDefaultTruststore == false)
        {
            String separator = File.separator;
            String serverJBossHome = System.getenv("JBOSS_HOME");
            String serverTomcatHome = System.getenv("CATALINA_HOME");

            // Locate the truststore file under the Tomcat or JBoss installation
            if (serverTomcatHome != null && ! serverTomcatHome.isEmpty()) {
                certFilePath = new File(serverTomcatHome + separator + "webapps" + separator + "WebLM" + separator + "admin" + separator + TRUSTSTORE_FILE);
            } else if (serverJBossHome != null && ! serverJBossHome.isEmpty()) {
                certFilePath = new File(serverJBossHome + separator + "modules" + separator + "system" + separator + "layers" + separator + "base" + separator + "com" + separator + "jaltatia" + separator + "smgr" + separator + "conf" + separator + "weblm" + separator + "main" + separator + TRUSTSTORE_FILE);
            }

            // Fall back to the file in the working directory
            if (certFilePath == null || (certFilePath != null && !certFilePath.exists())) {
                certFilePath = new File(TRUSTSTORE_FILE);
            }
        }
        return certFilePath;
    }

    /**
     * Set trustedcert.properties file
     */
    public static void setCertFilePath(File certFilePath) {
        // This only affects settings if it is called before the first getProperties, because the
        // loaded properties are cached.
        overrideDefaultTruststore = true;
        HttpConnection.certFilePath = certFilePath;
    }     
    
    /**
     * @return java.util.Properties object
     */
    private static Properties getProperties(){

        // System properties win only when both are set; otherwise the file is loaded if it exists,
        // and otherwise both defaults are stored. If a load fails, the partially filled object is
        // still cached, and callers fall back to their getProperty defaults.
        if (properties == null) {
			FileInputStream fis = null;
			try {
			    String trustStoreContainerManaged = System.getProperty(trustStoreContainerManagedProperty);
                String hostnameValidationEnable = System.getProperty(hostnameValidationProperty);
				properties = new Properties();
				File certFilePath = getCertFilePath();
                // If only one system property is set, both are ignored and the file or the
                // defaults are used.
                if(trustStoreContainerManaged != null && hostnameValidationEnable !=null){
                    properties.setProperty(trustStoreContainerManagedProperty,trustStoreContainerManaged);
                    properties.setProperty(hostnameValidationProperty,hostnameValidationEnable);
                } else if (certFilePath.exists()) {
					fis = new FileInputStream(certFilePath);
					properties.load(fis);
				} else{
                    properties.setProperty(trustStoreContainerManagedProperty,DEFAULT_TRUSTSTORE_CONTAINER_MANAGED);
                    properties.setProperty(hostnameValidationProperty,DEFAULT_HOSTNAME_VALIDATION_ENABLE);
                }
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
			}
		}

        return properties;
    }

    /**
     * @return trustStoreContainerManaged flag  as 'true' or 'false'
     */
    static boolean isTrustStoreContainerManaged(){
        // Uses the same parse as createSecureSocketContext, so both paths agree on the mode.
        trustStoreContainerManaged = getProperties().getProperty(trustStoreContainerManagedProperty,
                DEFAULT_TRUSTSTORE_CONTAINER_MANAGED);
        return Boolean.parseBoolean(trustStoreContainerManaged);
    }
}
