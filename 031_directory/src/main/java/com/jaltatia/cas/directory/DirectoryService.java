/*
 * Runs LDAP searches through JNDI against the directory that one DirectoryConfig describes. Each
 * public search either opens a connection with getInitialContext, runs the private runSearch on it
 * and closes it, or works on a connection the caller owns and leaves it open. runSearch turns
 * every hit into a ResultObject of its full DN and attributes and appends it to a
 * DirectoryResults. Paged reads go through searchWithRetry, which the caller calls again with each
 * returned cookie until none is left. The only shared state is the final config and the constants
 * read from system properties when the class loads.
 */
package com.jaltatia.cas.directory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.CommunicationException;
import javax.naming.SizeLimitExceededException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * LDAP searches against one configured directory (JNDI). Every call opens its own connection
 * unless the caller hands in a context, so one instance may be shared by threads.
 */
public class DirectoryService {

    private static final Logger LOGGER = LoggerManager.getLogger(DirectoryService.class.getName());
    /**
     * Matches every entry; it is used when a filter is blank and for reading a single entry in
     * searchByDn.
     */
    private static final String ALL_OBJECTS_FILTER = "(objectClass=*)";
    /**
     * JNDI returns these attributes as byte arrays rather than strings, which is the form
     * DirectoryUtils.decodeSID takes.
     */
    private static final String BINARY_ATTRIBUTES = "objectSid objectGUID jpegPhoto thumbnailPhoto photo";
    /**
     * Read once when the class loads; a missing or non-integer property gives 500 entries per
     * page.
     */
    private static final int PAGE_SIZE = Integer.getInteger("com.jaltatia.cas.directory.pageSize", 500);
    /**
     * Both timeouts are in milliseconds and kept as strings because they go into the JNDI
     * environment as they are. Changing the property later has no effect.
     */
    private static final String CONNECT_TIMEOUT = System.getProperty("com.jaltatia.cas.directory.connectTimeout", "10000");
    private static final String READ_TIMEOUT = System.getProperty("com.jaltatia.cas.directory.readTimeout", "120000");

    private final DirectoryConfig config;

    public DirectoryService(DirectoryConfig config) {
        this.config = config;
    }

    public DirectoryConfig getConfig() {
        return config;
    }

    public String getServerId() {
        return config.getDirectoryId();
    }

    /**
     * A new connection to the directory, bound with the configured account (anonymous when no
     * bind DN is set).
     */
    public LdapContext getInitialContext(Control[] controls) throws NamingException {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, config.getUrl());
        // A bind DN made only of spaces counts as none, and a null credential is sent as an empty
        // string.
        if (config.getBindDN() != null && !config.getBindDN().trim().isEmpty()) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, config.getBindDN());
            env.put(Context.SECURITY_CREDENTIALS, config.getBindCredential() == null ? "" : config.getBindCredential());
        } else {
            env.put(Context.SECURITY_AUTHENTICATION, "none");
        }
        // The server's referrals are not followed, so entries held on other servers are not
        // returned.
        env.put(Context.REFERRAL, "ignore");
        env.put("java.naming.ldap.attributes.binary", BINARY_ATTRIBUTES);
        env.put("com.sun.jndi.ldap.connect.timeout", CONNECT_TIMEOUT);
        env.put("com.sun.jndi.ldap.read.timeout", READ_TIMEOUT);
        return new InitialLdapContext(env, controls);
    }

    /** Opens and closes a connection; throws when the directory cannot be reached or bound. */
    public void testLdapConnection() throws NamingException {
        close(getInitialContext(null));
    }

    public DirectoryResults search(String filter, Object[] filterArgs, String[] returnAttrs)
            throws NamingException, IOException {
        return search(filter, filterArgs, returnAttrs, 0L);
    }

    /** A subtree search from the base context; maxResults 0 means no limit. */
    public DirectoryResults search(String filter, Object[] filterArgs, String[] returnAttrs, long maxResults)
            throws NamingException, IOException {
        return search(filter, config.getBaseCtxDN(), SearchControls.SUBTREE_SCOPE, filterArgs, returnAttrs, maxResults);
    }

    public DirectoryResults search(String filter, String baseDn, int scope, Object[] filterArgs, String[] returnAttrs,
            long maxResults) throws NamingException, IOException {
        // Opens one connection per call and closes it in finally, even when the search throws.
        LdapContext ctx = getInitialContext(null);
        try {
            DirectoryResults results = new DirectoryResults();
            runSearch(ctx, baseDn, filter, filterArgs, scope, returnAttrs, maxResults, results);
            return results;
        } finally {
            close(ctx);
        }
    }

    /**
     * Searches at the given entry: with no filter only that entry is read, with a filter its
     * subtree is searched.
     */
    public DirectoryResults searchByDn(String dn, String filter, Object[] filterArgs, String[] returnAttrs,
            long maxResults) throws NamingException, IOException {
        // Example: dn cn=a,dc=x with a null filter reads only cn=a, using (objectClass=*). With
        // the filter (mail=*), every entry at or below cn=a that has mail is returned.
        boolean entryOnly = filter == null || filter.trim().isEmpty();
        return search(entryOnly ? ALL_OBJECTS_FILTER : filter, dn,
                entryOnly ? SearchControls.OBJECT_SCOPE : SearchControls.SUBTREE_SCOPE, filterArgs, returnAttrs,
                maxResults);
    }

    /**
     * The entry whose uid attribute equals the given uid (limited to active users when asked), or
     * null when there is none.
     */
    public ResultObject searchByUid(String uid, Set<String> returnAttrs, boolean activeUsersOnly)
            throws NamingException, IOException {
        // JNDI fills {0} from filterArgs and encodes the value, so a uid containing * or ) is
        // matched literally.
        String filter = "(" + config.getUidAttributeID() + "={0})";
        if (activeUsersOnly && config.getActiveUsersFilter() != null) {
            // Example: the uid attribute uid and the active filter (status=A) give
            // (&(uid={0})(status=A)).
            filter = DirectoryUtils.buildAndOrFilter(true, filter, config.getActiveUsersFilter());
        }
        // With a limit of 1, a second match ends the read quietly in runSearch. When there are
        // duplicates, the entry the server sent first wins.
        DirectoryResults results = search(filter, new Object[] { uid },
                returnAttrs == null ? null : returnAttrs.toArray(new String[returnAttrs.size()]), 1L);
        return results.isEmpty() ? null : results.iterator().next();
    }

    /** A subtree search on the caller's connection, returning the matching entries' DNs. */
    public DirectoryResults searchForGroupRecursion(String filter, LdapContext ctx) throws NamingException {
        DirectoryResults results = new DirectoryResults();
        // No attributes are requested, so each entry carries only its DN. The filter is used
        // unescaped, and the caller's connection stays open with any request controls it already
        // holds.
        runSearch(ctx, config.getBaseCtxDN(), filter, null, SearchControls.SUBTREE_SCOPE, new String[0], 0L, results);
        return results;
    }

    /**
     * Reads one page of a paged search on the caller's connection into results and returns the
     * server's cookie for the next page (empty or null at the end). A lost connection is
     * reconnected and the page asked again, up to retries times.
     */
    public byte[] searchWithRetry(String[] returnAttrs, String filter, Object[] filterArgs, boolean contextCreated,
            DirectoryResults results, LdapContext ctx, int maxResults, byte[] cookie, int retries)
            throws NamingException, IOException {
        int attempt = 0;
        while (true) {
            try {
                // Built anew on each attempt with the same cookie, so a retry asks for the same
                // page again. Because the control is critical, the search fails on a server
                // without paging.
                Control[] controls = new Control[] { new PagedResultsControl(PAGE_SIZE, cookie, Control.CRITICAL) };
                ctx.setRequestControls(controls);
                // Hits go to a scratch list first, so a page that fails midway adds nothing to
                // results and is read again in full.
                DirectoryResults page = new DirectoryResults();
                runSearch(ctx, config.getBaseCtxDN(), filter, filterArgs, SearchControls.SUBTREE_SCOPE, returnAttrs,
                        maxResults, page);
                for (ResultObject result : page) {
                    results.addResultObject(result);
                }
                Control[] response = ctx.getResponseControls();
                if (response != null) {
                    for (Control control : response) {
                        if (control instanceof PagedResultsResponseControl) {
                            return ((PagedResultsResponseControl) control).getCookie();
                        }
                    }
                }
                // When the server sends no paging response, paging ends as if this were the last
                // page.
                return null;
            } catch (CommunicationException | ServiceUnavailableException e) {
                attempt++;
                // With retries 0 the first failure is thrown; retries 2 allows three attempts in
                // all.
                if (attempt > retries) {
                    throw e;
                }
                LOGGER.logBuilderWarn("Paged search of directory ", getServerId(), " failed (", e.getMessage(),
                        "), retry ", attempt, " of ", retries);
                // Reopens the connection with no connection controls; the paging control is set
                // again at the top of the loop.
                ctx.reconnect(null);
            }
        }
    }

    private void runSearch(LdapContext ctx, String base, String filter, Object[] filterArgs, int scope,
            String[] returnAttrs, long maxResults, DirectoryResults results) throws NamingException {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(scope);
        // A negative limit becomes 0, which JNDI treats as no limit.
        controls.setCountLimit(maxResults < 0 ? 0 : maxResults);
        controls.setReturningAttributes(withoutNulls(returnAttrs));
        // A null base searches from the context named by the provider URL.
        String searchBase = base == null ? "" : base;
        String searchFilter = filter == null || filter.trim().isEmpty() ? ALL_OBJECTS_FILTER : filter;
        LOGGER.logBuilderFinest("Searching directory ", getServerId(), " base ", searchBase, " filter ", searchFilter);
        // Without filterArgs the filter text is sent as given, placeholders included.
        NamingEnumeration<SearchResult> answer = filterArgs == null ? ctx.search(searchBase, searchFilter, controls)
                : ctx.search(searchBase, searchFilter, filterArgs, controls);
        try {
            while (answer.hasMore()) {
                SearchResult result = answer.next();
                results.addResultObject(new ResultObject(result.getNameInNamespace(), result.getAttributes()));
            }
        } catch (SizeLimitExceededException e) {
            LOGGER.logBuilderFine("Result limit ", maxResults, " reached in directory ", getServerId());
        } finally {
            answer.close();
        }
    }

    /** The attribute names that are set (an unmapped attribute comes as null). */
    private static String[] withoutNulls(String[] attrs) {
        // Null still requests all attributes, but an array of only nulls or blanks becomes empty,
        // which requests none. Example: {mail, null, " cn "} gives {mail, cn}.
        if (attrs == null) {
            return null;
        }
        List<String> names = new ArrayList<String>(attrs.length);
        for (String attr : attrs) {
            if (attr != null && !attr.trim().isEmpty()) {
                names.add(attr.trim());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    private static void close(LdapContext ctx) {
        if (ctx != null) {
            try {
                // Close failures are only logged, so they cannot replace an exception already
                // leaving a search's finally block.
                ctx.close();
            } catch (NamingException e) {
                LOGGER.logException(e, "Unable to close the LDAP connection");
            }
        }
    }

    @Override
    public String toString() {
        return "DirectoryService [" + config + "]";
    }
}
