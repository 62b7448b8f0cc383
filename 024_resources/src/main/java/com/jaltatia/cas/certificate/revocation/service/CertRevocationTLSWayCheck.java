/*
 * Runs one round of revocation checks for a kind of server; subclasses supply the servers, the
 * kind's name, the default port and the event logging. verify walks the servers and calls check
 * for each. check first fetches the chain presented over TLS through fetchCertificateChain, then
 * validates it with a PKIX revocation checker. verify stores one record per server, then compares
 * the round's outcome with the alarm states kept from the previous call, raising or clearing an
 * alarm only when it changes. Finally it blocks revoked servers and unblocks passing ones through
 * the optional block behaviour.
 */
package com.jaltatia.cas.certificate.revocation.service;

import com.jaltatia.cas.certrevocation.common.CertificateRevocationConfigurationDto;
import com.jaltatia.cas.certrevocation.dao.CertRevocationStoreHolder;
import com.jaltatia.cas.common.CertificateRevocationLogType;
import com.jaltatia.cas.common.ServerCertificateRevocationStatus;
import com.jaltatia.cas.common.dto.CertificateRevocationServerDto;
import com.jaltatia.cas.common.dto.ServerConnectionDetails;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXRevocationChecker;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Checks the revocation state (OCSP, falling back to CRLs) of the certificates that the servers
 * of one kind present in the TLS handshake, validated against a trust store. Per server the
 * result is stored in the certificate revocation store; the revoked and the network error
 * alarms (and their events) are raised when a server enters that state and cleared when none is
 * in it any more. Servers with a
 * revoked certificate are blocked when the kind has a block behaviour.
 */
public abstract class CertRevocationTLSWayCheck {

    private static final Logger LOGGER = LoggerManager.getLogger(CertRevocationTLSWayCheck.class.getName());
    /**
     * Timeout in milliseconds, read once from a system property with 10000 as the default. It
     * bounds both the connect and the reads during the handshake.
     */
    private static final int CONNECT_TIMEOUT_MS = Integer.getInteger("com.jaltatia.cas.certrevocation.connectTimeout", 10000);

    private final Alarm certRevoked;
    private final Alarm certRevokeNetworkError;
    private final KeyStore trustStore;
    /**
     * Alarm states after the last verify. They are null until the first call, so the first round
     * always raises or clears both alarms and logs the matching events; later rounds act only when
     * a state flips.
     */
    private Boolean revokedRaised;
    private Boolean networkErrorRaised;
    /** Set by kinds whose revoked servers must be blocked. */
    protected BlockUnblockBehaviour blockUnBlockBehaviour;

    /**
     * Either alarm may be null; setAlarm then only logs the event.
     */
    protected CertRevocationTLSWayCheck(Alarm certRevoked, Alarm certRevokeNetworkError, KeyStore trustStore) {
        this.certRevoked = certRevoked;
        this.certRevokeNetworkError = certRevokeNetworkError;
        this.trustStore = trustStore;
    }

    /** The servers of this kind to check. */
    public abstract List<ServerConnectionDetails> getServersConnectionDetails() throws CommonDataStoreException;

    /** The name of this kind of server (e.g. LDAP, SMGR). */
    public abstract String getServer();

    /** Writes the audit and security events for an alarm change. */
    protected abstract void logAlarmEvent(CertificateRevocationLogType logType);

    /** The port used when a server names none. */
    protected abstract int getDefaultPort();

    /** Checks every server of this kind with the given configuration. */
    public void verify(CertificateRevocationConfigurationDto config) throws CommonDataStoreException {
        List<ServerConnectionDetails> revoked = new ArrayList<>();
        List<ServerConnectionDetails> passed = new ArrayList<>();
        boolean networkError = false;
        for (ServerConnectionDetails server : getServersConnectionDetails()) {
            // Servers without a host are skipped entirely: no record, no effect on the alarms, no
            // blocking.
            if (server.getHost() == null || server.getHost().isEmpty()) {
                continue;
            }
            ServerCertificateRevocationStatus status = check(server, config);
            CertificateRevocationServerDto record = new CertificateRevocationServerDto();
            record.setServer(getServer());
            record.setServerFqdn(server.getHost());
            record.getCertStatus().add(status);
            // Only a REVOKED status marks the certificate as not valid in the stored record.
            record.setCertNotValid(status == ServerCertificateRevocationStatus.REVOKED);
            CertRevocationStoreHolder.getCertificateRevocationStore().saveServerRevocationDet(record);
            if (status == ServerCertificateRevocationStatus.REVOKED) {
                revoked.add(server);
            } else {
                if (status == ServerCertificateRevocationStatus.OK) {
                    passed.add(server);
                }
                networkError |= status == ServerCertificateRevocationStatus.NETWORK_ERROR;
            }
        }
        boolean anyRevoked = !revoked.isEmpty();
        // Example: round one with server A revoked and B OK raises the revoked alarm and clears
        // the network error alarm. Round two with both OK clears the revoked alarm and leaves the
        // network error alarm untouched.
        if (revokedRaised == null || revokedRaised != anyRevoked) {
            setAlarm(certRevoked, anyRevoked, CertificateRevocationLogType.REVOKED_RAISE, CertificateRevocationLogType.REVOKED_CLEAR);
            revokedRaised = anyRevoked;
        }
        if (networkErrorRaised == null || networkErrorRaised != networkError) {
            setAlarm(certRevokeNetworkError, networkError, CertificateRevocationLogType.NETWORK_ERROR_RAISE,
                    CertificateRevocationLogType.NETWORK_ERROR_CLEAR);
            networkErrorRaised = networkError;
        }
        // Kinds without a behaviour only record and alarm. Blocking uses this round's lists only,
        // so a server blocked earlier is unblocked once it reports OK.
        if (blockUnBlockBehaviour != null) {
            if (!revoked.isEmpty()) {
                blockUnBlockBehaviour.blockServer(revoked);
            }
            if (!passed.isEmpty()) {
                blockUnBlockBehaviour.unBlockServer(passed);
            }
        }
    }

    /**
     * The alarm is raised or cleared under the kind's name, not a host, so one alarm covers every
     * server of the kind. The log event is written whether or not an alarm object exists.
     */
    private void setAlarm(Alarm alarm, boolean raise, CertificateRevocationLogType raiseType, CertificateRevocationLogType clearType) {
        if (raise) {
            if (alarm != null) {
                alarm.raise(getServer());
            }
            logAlarmEvent(raiseType);
        } else {
            if (alarm != null) {
                alarm.clear(getServer());
            }
            logAlarmEvent(clearType);
        }
    }

    /** The revocation state of the certificates the server presents. */
    ServerCertificateRevocationStatus check(ServerConnectionDetails server, CertificateRevocationConfigurationDto config) {
        X509Certificate[] chain;
        try {
            // Any failure to connect, complete the handshake or obtain a chain ends here as
            // FAILED_TO_VERIFY, never as NETWORK_ERROR.
            chain = fetchCertificateChain(server);
        } catch (IOException | GeneralSecurityException e) {
            LOGGER.logException(e, "Unable to get the certificates of ", getServer(), " server ", server.getHost());
            return ServerCertificateRevocationStatus.FAILED_TO_VERIFY;
        }
        try {
            // The trust store's trusted certificates become the trust anchors. A store with none
            // makes this constructor throw, and the last catch turns that into FAILED_TO_VERIFY.
            PKIXParameters parameters = new PKIXParameters(trustStore);
            CertPathValidator validator = CertPathValidator.getInstance("PKIX");
            // Taken from this validator, a PKIXRevocationChecker with no preference options tries
            // OCSP first and falls back to CRLs.
            PKIXRevocationChecker checker = (PKIXRevocationChecker) validator.getRevocationChecker();
            EnumSet<PKIXRevocationChecker.Option> options = EnumSet.noneOf(PKIXRevocationChecker.Option.class);
            if (config.checkOnlyEndEntity()) {
                options.add(PKIXRevocationChecker.Option.ONLY_END_ENTITY);
            }
            if (config.isSoftFailAllowed()) {
                // With soft fail, a revocation source that cannot be reached does not fail
                // validation; the problem is kept in the checker's soft-fail exceptions instead.
                options.add(PKIXRevocationChecker.Option.SOFT_FAIL);
            }
            checker.setOptions(options);
            parameters.addCertPathChecker(checker);
            // An added PKIXRevocationChecker is used whatever this flag says, so revocation is
            // still checked.
            parameters.setRevocationEnabled(false);
            // The chain is validated in the order the server sent it, leaf first.
            validator.validate(CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(chain)), parameters);
            // A path that validated only thanks to soft fail counts as NETWORK_ERROR, not OK.
            if (!checker.getSoftFailExceptions().isEmpty()) {
                return ServerCertificateRevocationStatus.NETWORK_ERROR;
            }
            return ServerCertificateRevocationStatus.OK;
        } catch (CertPathValidatorException e) {
            if (e.getReason() == CertPathValidatorException.BasicReason.REVOKED) {
                LOGGER.logBuilderWarn("Certificate of ", getServer(), " server ", server.getHost(), " is revoked: ", e.getMessage());
                return ServerCertificateRevocationStatus.REVOKED;
            }
            // Without soft fail, a revocation status that could not be determined surfaces as this
            // reason and also maps to NETWORK_ERROR.
            if (e.getReason() == CertPathValidatorException.BasicReason.UNDETERMINED_REVOCATION_STATUS) {
                return ServerCertificateRevocationStatus.NETWORK_ERROR;
            }
            // Any other failure, such as an untrusted or expired chain, gives FAILED_TO_VERIFY.
            LOGGER.logException(e, "Certificates of ", getServer(), " server ", server.getHost(), " failed validation");
            return ServerCertificateRevocationStatus.FAILED_TO_VERIFY;
        } catch (GeneralSecurityException e) {
            LOGGER.logException(e, "Unable to validate the certificates of ", getServer(), " server ", server.getHost());
            return ServerCertificateRevocationStatus.FAILED_TO_VERIFY;
        }
    }

    /** The certificate chain the server presents in a TLS handshake (validated afterwards). */
    protected X509Certificate[] fetchCertificateChain(ServerConnectionDetails server) throws IOException, GeneralSecurityException {
        // One-slot array, so the anonymous trust manager can hand the chain back out of the
        // handshake.
        final X509Certificate[][] presented = new X509Certificate[1][];
        TrustManager recorder = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
                throw new UnsupportedOperationException("client certificates are not checked here");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                // Accepts every chain and only records it, so the handshake completes even for a
                // chain the trust store would refuse. Trust and revocation are judged later, in
                // check.
                presented[0] = chain;
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered, and the recorder is the
        // only trust manager.
        context.init(null, new TrustManager[] { recorder }, null);
        // A port of zero or less falls back to the kind's default port.
        int port = server.getPort() > 0 ? server.getPort() : getDefaultPort();
        // The socket is closed right after the handshake, since only the recorded chain is needed.
        try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket()) {
            socket.connect(new InetSocketAddress(server.getHost(), port), CONNECT_TIMEOUT_MS);
            socket.setSoTimeout(CONNECT_TIMEOUT_MS);
            socket.startHandshake();
        }
        // A handshake that recorded no chain is reported as an IOException, which check turns into
        // FAILED_TO_VERIFY.
        if (presented[0] == null || presented[0].length == 0) {
            throw new IOException("No certificate presented by " + server.getHost() + ":" + port);
        }
        return presented[0];
    }
}
