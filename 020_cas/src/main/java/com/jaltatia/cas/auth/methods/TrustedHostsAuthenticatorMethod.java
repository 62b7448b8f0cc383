/*
 * Authenticates server-to-server calls by matching host names from the client certificate against
 * a cached set of trusted hosts. The set is loaded at construction and then refreshed every
 * TRUSTED_HOSTS_CACHE_TIMEOUT milliseconds by a one-thread scheduler. authenticate only reads the
 * latest snapshot through an AtomicReference. A matching host yields a principal with roles SERVER
 * and SERVERTOSERVER; an empty set, no host names or no match gives not applicable.
 */
package com.jaltatia.cas.auth.methods;

import com.jaltatia.cas.auth.result.Result;
import com.jaltatia.cas.auth.result.ResultNotApplicable;
import com.jaltatia.cas.auth.result.ResultSuccess;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.ssl.CertificateUtil;
import com.jaltatia.cas.trustedhosts.HostDataObject;
import com.jaltatia.cas.trustedhosts.TrustedHostsService;
import com.jaltatia.cas.trustedhosts.TrustedHostsServiceException;
import com.jaltatia.cas.trustedhosts.TrustedHostsServiceFactory;

import java.lang.ref.WeakReference;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.catalina.Context;
import org.apache.catalina.connector.Request;
import org.apache.catalina.realm.GenericPrincipal;

/**
 * This authenticator will manage trusted hosts Consumer.
 */
public class TrustedHostsAuthenticatorMethod implements AuthenticatorMethod {

    private static final Logger LOGGER = LoggerManager.getLogger(TrustedHostsAuthenticatorMethod.class.getName());
    /**
     * Refresh period in milliseconds, used both as the initial delay and as the interval; the
     * default of 120000 is two minutes.
     */
    private static final long TRUSTED_HOSTS_CACHE_TIMEOUT =
            Long.getLong("com.jaltatia.cas.TrustedHostsAuthenticator.cacheTTL", 120 * 1000L);

    /**
     * Holds the last set that loaded successfully; a failed refresh leaves the previous set in
     * place, and the reference stays null if the first load fails.
     */
    private final AtomicReference<Set<HostDataObject>> cachedTrustedHosts = new AtomicReference<>();

    private final TrustedHostsService trustedHostsService;
    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1, BearerAuthenticatorMethod.DAEMON_THREADS);

    private final CertificateUtil certificateUtil = new CertificateUtil();

    public TrustedHostsAuthenticatorMethod() {
        this(TrustedHostsServiceFactory.getFactory());
    }

    TrustedHostsAuthenticatorMethod(TrustedHostsServiceFactory trustedHostsFactory) {
        trustedHostsService = trustedHostsFactory.getTrustedHostsService();
        updateCache();
        // The task holds this instance only through a weak reference, and the scheduler through a
        // local variable, so the schedule does not keep the object reachable; once the object is
        // collected, the next run shuts the scheduler down.
        WeakReference<TrustedHostsAuthenticatorMethod> ref = new WeakReference<>(this);
        ScheduledExecutorService scheduler = executor;
        executor.scheduleAtFixedRate(() -> {
            TrustedHostsAuthenticatorMethod method = ref.get();
            if (method == null) {
                scheduler.shutdown();
                return;
            }
            method.updateCache();
        }, TRUSTED_HOSTS_CACHE_TIMEOUT, TRUSTED_HOSTS_CACHE_TIMEOUT, TimeUnit.MILLISECONDS);
    }


    @Override
    public Result authenticate(Context context, Request request) {
        Set<HostDataObject> hostsSet = cachedTrustedHosts.get();
        if (CommonUtils.isCollectionNullOrEmpty(hostsSet)) {
            LOGGER.fine("Trusted Hosts list is empty");
            return ResultNotApplicable.getInstance();
        }

        X509Certificate certificate = (X509Certificate) request.getAttribute("CLIENT-CERT");
        Set<String> hostnames = certificateUtil.getHosts(certificate);
        if (CommonUtils.isCollectionNullOrEmpty(hostnames)) {
            LOGGER.fine("Certificate's domains list is empty");
            return ResultNotApplicable.getInstance();
        }

        LOGGER.finest(hostnames);
        // Host names are tried in the iteration order of the certificate's set; the first one
        // whose HostDataObject is in the trusted set becomes the principal name.
        return hostnames
                .stream()
                .filter(host -> hostsSet.contains(new HostDataObject(host)))
                .findFirst()
                .map(hostname -> successResult(hostname))
                .orElse(ResultNotApplicable.getInstance());
    }

    private Result successResult(String hostname) {
        // The success result records BASIC as its method name, with both server roles attached to
        // the host-named principal.
        return new ResultSuccess(new GenericPrincipal(hostname, null, Arrays.asList("SERVER", "SERVERTOSERVER")),
                "BASIC");
    }

    private void updateCache() {
        try {
            // The whole set is swapped in one atomic set call, so a concurrent authenticate sees
            // either the old snapshot or the new one, never a mix.
            cachedTrustedHosts.set(trustedHostsService.getAllHosts());
        } catch (TrustedHostsServiceException e) {
            LOGGER.logException(e, "Failed to retrieve a list of trusted hosts ", e);
        }
    }
}
