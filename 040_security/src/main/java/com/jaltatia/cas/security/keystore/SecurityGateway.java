/*
 * Hands out the node's certificate store managers. requestInterface checks the requester's role
 * through AuthorizationService and then defers to getManager, which checks that the type fits the
 * component and builds a fresh manager around a StoreConfiguration. Every manager is built per
 * call from system properties read at that moment, so a changed property takes effect on the next
 * request and no manager state is shared between calls. The CSR manager gets a key store manager
 * so that an answered request can move its key there. getAllCertificateFiles asks each manager in
 * turn for its file-transfer identifiers.
 */
package com.jaltatia.cas.security.keystore;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.jaltatia.cas.ac.common.UnauthorizedOperationException;
import com.jaltatia.cas.ac.server.AuthorizationService;
import com.jaltatia.cas.common.Constants;
import com.jaltatia.cas.security.keystore.configuration.StoreConfiguration;
import com.jaltatia.cas.security.keystore.configuration.StoreType;
import com.jaltatia.cas.security.keystore.configuration.store.TomcatKeyStoreConfiguration;
import com.jaltatia.cas.security.keystore.impl.CSRManagerImpl;
import com.jaltatia.cas.security.keystore.impl.InterfaceManagerImpl;
import com.jaltatia.cas.security.keystore.impl.KeyStoreManagerImpl;
import com.jaltatia.cas.security.keystore.impl.TrustStoreManagerImpl;
import com.jaltatia.cas.ssl.CASCertificateException;

/**
 * The one entry to the node's certificate stores: it checks that the requester may manage
 * certificates (ADMIN, SECURITYADMIN, or another node: SERVERTOSERVER) and hands out the manager
 * of the asked store. The store files come from the settings, read on every request:
 * <ul>
 * <li>key store: javax.net.ssl.keyStore / keyStorePassword / keyStoreType;</li>
 * <li>trust store: javax.net.ssl.trustStore / trustStorePassword / trustStoreType, and the PEM CA
 * bundle derived from it: com.jaltatia.cas.ssl.caBundle (&lt;install&gt;/cert/ca-bundle.pem);</li>
 * <li>pending requests: &lt;install&gt;/cert/csr-store.jks with the key store password;</li>
 * <li>interfaces: REST com.jaltatia.cas.rest.keyStore, OAM com.jaltatia.cas.oam.keyStore, SIP
 * com.jaltatia.cas.sip.keyStore (&lt;install&gt;/cert/rest-interface.jks, oam-interface.jks,
 * sip-interface.jks, key store password) and CLUSTER the
 * node-to-node key store com.jaltatia.aem.serverAuth.keyStore / keyStorePassword /
 * keyStoreType.</li>
 * </ul>
 */
public final class SecurityGateway {

    /** File-transfer identifiers of the store files, for pushing them to the other nodes. */
    public static final String TRANSFER_PREFIX = "certificate.";

    /**
     * Created eagerly; the class holds no per-store state, only the authorization service, so one
     * instance serves every caller.
     */
    private static final SecurityGateway INSTANCE = new SecurityGateway();

    private final AuthorizationService authorization = new AuthorizationService();

    private SecurityGateway() {
    }

    public static SecurityGateway getInstance() {
        return INSTANCE;
    }

    /**
     * @return a {@link KeyStoreManager}, {@link TrustStoreManager}, {@link CSRManager} (component
     *         SYSTEM) or {@link InterfaceManager} (component REST, CLUSTER or OAM)
     * @throws UnauthorizedOperationException when the requester may not manage certificates
     * @throws IllegalArgumentException when the component does not fit the type
     */
    public Object requestInterface(HttpServletRequest request, InterfaceType type, Component component)
            throws UnauthorizedOperationException, CASCertificateException {
        // Authorization runs before any store is built, so a refused requester causes no file to
        // be opened.
        authorization.authorizeOperation(request, AuthorizationService.ROLES.ADMIN, AuthorizationService.ROLES.SECURITYADMIN,
                AuthorizationService.ROLES.SERVERTOSERVER);
        return getManager(type, component);
    }

    /** The manager of a store, without the requester check (for the node's own start-up work). */
    public Object getManager(InterfaceType type, Component component) {
        boolean system = component == Component.SYSTEM;
        // A store type fits exactly one side: INTERFACE needs a non-SYSTEM component, and every
        // other type needs SYSTEM. The equality throws for both misfits: INTERFACE with SYSTEM
        // gives true == true, and KEYSTORE with REST gives false == false. KEYSTORE with SYSTEM
        // gives false == true and passes.
        if ((type == InterfaceType.INTERFACE) == system) {
            throw new IllegalArgumentException("Component " + component + " has no " + type + " store");
        }
        switch (type) {
        case KEYSTORE:
            return keyStore();
        case TRUSTSTORE:
            return new TrustStoreManagerImpl(trustStoreConfiguration(), TRANSFER_PREFIX + "TRUSTSTORE", caBundleFile(),
                    TRANSFER_PREFIX + "CA_BUNDLE");
        case CSR:
            // The CSR store is always JKS, sits in the cert directory and reuses the main key
            // store password. The key store manager passed in receives each key once its signed
            // response is processed.
            return new CSRManagerImpl(new StoreConfiguration(certDir() + "csr-store.jks", keyStorePassword(), StoreType.JKS),
                    TRANSFER_PREFIX + "CSR", keyStore());
        default:
            // Only INTERFACE reaches this branch. The component picks the file and the identifier
            // suffix, for example certificate.INTERFACE.OAM.
            return new InterfaceManagerImpl(interfaceConfiguration(component), TRANSFER_PREFIX + "INTERFACE." + component);
        }
    }

    /** @return every store file by its file-transfer identifier */
    public Map<String, String> getAllCertificateFiles() {
        // LinkedHashMap keeps insertion order: key store, trust store, CSR store, then the
        // interfaces in enum order. A later manager reporting an identifier already present
        // replaces the earlier file.
        Map<String, String> files = new LinkedHashMap<>();
        files.putAll(keyStore().getCertificateFiles());
        files.putAll(((StoreManager) getManager(InterfaceType.TRUSTSTORE, Component.SYSTEM)).getCertificateFiles());
        files.putAll(((StoreManager) getManager(InterfaceType.CSR, Component.SYSTEM)).getCertificateFiles());
        // SYSTEM is skipped because getManager rejects INTERFACE for it.
        for (Component component : Component.values()) {
            if (component != Component.SYSTEM) {
                files.putAll(((InterfaceManager) getManager(InterfaceType.INTERFACE, component)).getCertificateFiles());
            }
        }
        return files;
    }

    private static KeyStoreManager keyStore() {
        // Builds a new KeyStoreManagerImpl on each call, reading the key store location, password
        // and type afresh.
        return new KeyStoreManagerImpl(new TomcatKeyStoreConfiguration().getStoreConfiguration(), TRANSFER_PREFIX + "KEYSTORE");
    }

    private static String certDir() {
        // Ends with a separator so callers append a bare file name, for example
        // <install>/cert/csr-store.jks.
        return System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia") + File.separator + "cert" + File.separator;
    }

    private static String keyStorePassword() {
        // The interface stores and the CSR store share the main key store's password. When the
        // property is unset this is null, and FileCertificateStore.password then refuses to open
        // or write those files.
        return new TomcatKeyStoreConfiguration().getStoreConfiguration().getKeystorePassword();
    }

    private static StoreType type(String property) {
        // The match ignores case, so "pkcs12" or "PKCS12" picks PKCS12; any other value, including
        // an unset property, falls back to JKS.
        return StoreType.PKCS12.name().equalsIgnoreCase(System.getProperty(property)) ? StoreType.PKCS12 : StoreType.JKS;
    }

    private static StoreConfiguration trustStoreConfiguration() {
        // The trust store password has no default and stays null when its property is unset.
        return new StoreConfiguration(System.getProperty("javax.net.ssl.trustStore", Constants.TRUSTSTORE_PATH),
                System.getProperty("javax.net.ssl.trustStorePassword"), type("javax.net.ssl.trustStoreType"));
    }

    private static String caBundleFile() {
        return System.getProperty("com.jaltatia.cas.ssl.caBundle", certDir() + "ca-bundle.pem");
    }

    private static StoreConfiguration interfaceConfiguration(Component component) {
        switch (component) {
        case CLUSTER:
            // Only CLUSTER has its own password and type properties. Its default file name is
            // relative, so it resolves against the process's working directory.
            return new StoreConfiguration(System.getProperty("com.jaltatia.aem.serverAuth.keyStore", "jboss-serverAuth.jks"),
                    System.getProperty("com.jaltatia.aem.serverAuth.keyStorePassword"),
                    type("com.jaltatia.aem.serverAuth.keyStoreType"));
        case OAM:
            return new StoreConfiguration(System.getProperty("com.jaltatia.cas.oam.keyStore", certDir() + "oam-interface.jks"),
                    keyStorePassword(), StoreType.JKS);
        case SIP:
            return new StoreConfiguration(System.getProperty("com.jaltatia.cas.sip.keyStore", certDir() + "sip-interface.jks"),
                    keyStorePassword(), StoreType.JKS);
        default:
            // REST takes the default branch.
            return new StoreConfiguration(System.getProperty("com.jaltatia.cas.rest.keyStore", certDir() + "rest-interface.jks"),
                    keyStorePassword(), StoreType.JKS);
        }
    }
}
