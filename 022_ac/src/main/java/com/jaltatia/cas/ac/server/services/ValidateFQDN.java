package com.jaltatia.cas.ac.server.services;

import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public final class ValidateFQDN {

    private static final Logger LOGGER = LoggerManager
            .getLogger(ValidateFQDN.class.getName());

    private static final ValidateFQDN INSTANCE = new ValidateFQDN();

    /**
     * Constructor made private in order to make this singleton class
     */
    private ValidateFQDN() {
    }

    public static ValidateFQDN getInstance() {
        return INSTANCE;
    }

    /**
     * Obtains the IP address of a given host name.
     * @param fqdnAddress A String representing the FQDN for which IP address is needed.
     * @throws CommonServerException Unable resolve DNS value
     */
    public void resolve(String fqdnAddress) throws CommonServerException {
        // This only checks that the name resolves. The address is logged and discarded, so
        // returning normally is the success signal. A literal IP address passes on its format
        // alone, without a DNS lookup.
        try {
            InetAddress inetAd = InetAddress.getByName(fqdnAddress);
            LOGGER.fine("validateFQDN(): " + fqdnAddress
                    + ", inet Address is " + inetAd);
        } catch (UnknownHostException e) {
            LOGGER.logException(e, new Object[]{"LDAP Unable to resolve Address "});
            throw new CommonServerException("Server address " + fqdnAddress + " cannot be resolved.", e);
        }
    }

    /**
     * Method to resolve Web IM URL
     * @param url Web IM url in String format
     * @throws CommonServerException Unable resolve DNS value
     */
    public void resolveUrl(String url) throws CommonServerException {
        LOGGER.fine("Web Im Server validateFQDN(), url is " + url);
        URL aURL = null;
        try {
            // Parsing is a separate step so a malformed URL and an unresolvable host fail with
            // different messages.
            aURL = new URL(url);
        } catch (MalformedURLException e) {
            LOGGER.logException(e, new Object[]{"Unable to get host from URL, configuration not saved "});
            throw new CommonServerException(url
                    + " is not a legal URL", e);
        }
        try {
            // Only the host part is resolved. Scheme, port and path are not checked, and nothing
            // is contacted.
            InetAddress inetAd = InetAddress.getByName(aURL.getHost());
            LOGGER.fine("webIMUrl  validateFQDN(), url  is " + url
                    + ", inetAd.dress is " + inetAd);
        } catch (UnknownHostException e) {
            LOGGER.logException(e, new Object[]{"Unable to resolve IP/FQDN, configuration not saved "});
            throw new CommonServerException("An exception has occurred. Unkown host: " + url, e);
        }
    }
}
