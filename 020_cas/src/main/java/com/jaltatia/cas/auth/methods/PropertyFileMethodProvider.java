package com.jaltatia.cas.auth.methods;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.realm.CasBasicAuthenticator;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

/**
 * Provides a list of authentication methods using entries from a property file.
 * 
 * <p>This method provider does not support runtime reloading of its method list; changes to the underlying file will not be recognised
 * until CAS is restarted.</p>
 * 
 * <p>Where multiple methods are provided, the property names control the authentication order: methods are sorted by the full
 * property name as a string. To provide authentication methods in the following order: Method1, Method2, Method3, Method4,
 * the properties could be: <code>com.jaltatia.cas.authenticator.method.10 = Method1
 * com.jaltatia.cas.authenticator.method.20 = Method2 com.jaltatia.cas.authenticator.method.30 = Method3
 * com.jaltatia.cas.authenticator.method.40 = Method4</code> Lower numbered methods come before higher numbered methods as long as
 * the numbers have the same number of digits; gaps in numbering are not a problem.</p>
 * 
 * Provide the name of the property file in <code>com.jaltatia.cas.authenticator.methods.file</code>.
 *
 */
public class PropertyFileMethodProvider implements AuthenticatorMethodProvider {
    private static final Log LOGGER = LogFactory.getLog(CasBasicAuthenticator.class);

    private static final String METHOD_PREFIX = "com.jaltatia.cas.authenticator.method.";
    /**
     * Read once when the class is initialised, so setting the system property later has no effect
     * on the no-argument constructor; it is null if the property is unset.
     */
    private static final String PROPERTY_FILE = System.getProperty("com.jaltatia.cas.authenticator.methods.file");

    private final List<AuthenticatorMethod> methods;
    private final Collection<String> methodNames;

    /**
     * Creates a new method provider which will obtain its definition from the file specified by the System Property <code>com.jaltatia.cas.authenticator.methods.file</code>.
     */
    public PropertyFileMethodProvider() {
        this(PROPERTY_FILE);
    }

    /**
     * Creates a new method provider which will obtain its definition from the specified property file.
     * 
     * @param propertyFile
     *            the property file from which to read definitions. Must not be <code>null</code>.
     */
    public PropertyFileMethodProvider(String propertyFile) {
        LOGGER.info("Loading authentication methods from file: " + propertyFile);
        // Declared outside the try so the finally block can close it however the try ends.
        FileInputStream fileInputStream = null;
        List<AuthenticatorMethod> instances;
        try {
            fileInputStream = new FileInputStream(propertyFile);
            instances = loadFromStream(fileInputStream);
        } catch (IOException e) {
            // An unreadable file does not stop construction; the provider is built with no methods
            // and authentication proceeds without any.
            LOGGER.error("Error reading property file " + propertyFile + "; authentication is not loaded", e);
            instances = Collections.emptyList();
        } finally {
            CommonUtils.closeSafely(fileInputStream);
        }
        // methods keeps the sorted-key order; methodNames is a set, so duplicate method names
        // collapse and order is not kept.
        methods = Collections.unmodifiableList(instances);
        methodNames = Collections.unmodifiableSet(instances.stream()
                .map(m -> m.getAuthenticationMethod())
                .collect(Collectors.toSet()));
    }

    /**
     * Creates a new method provider which will obtain its definition by reading from a stream.
     * 
     * @param inputStream
     *            the stream from which to read definitions. Must not be <code>null</code>.
     * @throws IOException
     *             if a problem occurs reading the property file.
     */
    public PropertyFileMethodProvider(InputStream inputStream) throws IOException {
        // Unlike the file constructor, read errors propagate to the caller, and the stream is left
        // open for the caller to close.
        List<AuthenticatorMethod> instances = loadFromStream(inputStream);
        methods = Collections.unmodifiableList(instances);
        methodNames = Collections.unmodifiableSet(instances.stream()
                .map(m -> m.getAuthenticationMethod())
                .collect(Collectors.toSet()));
    }

    /**
     * Returns a mutable list in property-key order; entries whose class cannot be loaded are
     * skipped, so it may be shorter than the number of keys.
     */
    protected List<AuthenticatorMethod> loadFromStream(InputStream fileInputStream) throws IOException {
        List<AuthenticatorMethod> instances = new ArrayList<>();

        Properties properties = new Properties();
        properties.load(fileInputStream);

        // Sorting is plain string order on the whole key, so "...method.100" comes before
        // "...method.20" because '1' < '2'.
        SortedMap<String, String> sortedProperties = new TreeMap<>();
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();
            // Only keys starting with METHOD_PREFIX are used; any other key is logged and skipped.
            if (key instanceof String && ((String) key).startsWith(METHOD_PREFIX) && value instanceof String) {
                sortedProperties.put((String) key, (String) value);
            } else {
                LOGGER.warn("Unrecognized property " + key + "; ignored.");
            }
        }
        
        // Iterating the sorted values fixes the authentication order; the same class listed under
        // two keys yields two separate instances.
        for (String className : sortedProperties.values()) {
            loadClass(className, instances);
        }

        return instances;
    }

    private void loadClass(String className, List<AuthenticatorMethod> instances) {
        try {
            // Needs a public no-argument constructor and is resolved through this provider's own
            // class loader.
            Object instance = this.getClass().getClassLoader().loadClass(className).newInstance();
            if (instance instanceof AuthenticatorMethod) {
                instances.add((AuthenticatorMethod) instance);
            } else {
                LOGGER.error("Class " + className + " is not a valid authenticator method; ignored.");
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            // A bad entry is logged and dropped; the remaining entries still load.
            LOGGER.error("Unable to instantiate authenticator method class " + className + ", method will not be used.", e);
        }
    }

    @Override
    public Collection<AuthenticatorMethod> getMethods() {
        return methods;
    }

    @Override
    public Collection<String> getMethodNames() {
        return methodNames;
    }
}
