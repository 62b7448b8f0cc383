/*
 * Builds an acquire request from a product's identity and the values it uses per feature, then
 * hands it to RequestMsg.send and returns that call's reply. The server URL and the timeout and
 * retry settings are fixed per client at construction. Each call builds a fresh request, so one
 * client can serve many calls.
 */
package com.jaltatia.weblm;

import java.util.Map;
import java.util.StringJoiner;

/**
 * Client of a WebLM licence server: asks the server for the licences of a product's features
 * and returns the server's reply.
 * <p>
 * Request {@value #ACQUIRE_REQUEST}: parameters {@code product}, {@code productid},
 * {@code version}, {@code acquirer} and {@code features} ("name=usedValue;..."). A successful
 * reply names, for each licensed feature, {@code feature.<name>.value} (the licensed value),
 * {@code feature.<name>.expiration} (ISO date-time) and optionally
 * {@code feature.<name>.available}; {@code refreshperiod} gives the seconds until the next
 * refresh. A refusal is an error reply whose {@code errorcode} is a {@link LicenseException}
 * code.
 */
public class WebLMClient {

    public static final String ACQUIRE_REQUEST = "acquireLicense";
    public static final String FEATURE_PREFIX = "feature.";
    public static final String VALUE_SUFFIX = ".value";
    public static final String EXPIRATION_SUFFIX = ".expiration";
    public static final String AVAILABLE_SUFFIX = ".available";
    public static final String REFRESH_PERIOD = "refreshperiod";

    /**
     * Trimmed before use. A null or blank value makes every acquireLicenses call fail with
     * INVALID_URL before any request is built.
     */
    private final String serverUrl;
    /**
     * This and the two retry settings are passed unchanged to RequestMsg.send with each request.
     */
    private final int timeoutMs;
    private final int retryCount;
    private final int retryIntervalMs;

    public WebLMClient(String serverUrl, int timeoutMs, int retryCount, int retryIntervalMs) {
        this.serverUrl = serverUrl;
        this.timeoutMs = timeoutMs;
        this.retryCount = retryCount;
        this.retryIntervalMs = retryIntervalMs;
    }

    /**
     * Acquires the licences of the used features.
     *
     * @param featureUsage used value by feature name
     * @return the server's reply when it grants the request
     * @throws LicenseException when the server refuses or cannot be reached
     */
    public ReplyMsg acquireLicenses(String productName, String productId, String version, String acquirer,
            Map<String, String> featureUsage) throws LicenseException {
        if (serverUrl == null || serverUrl.trim().isEmpty()) {
            throw new LicenseException(LicenseException.INVALID_URL, "No licence server configured.");
        }
        RequestMsg request = new RequestMsg(ACQUIRE_REQUEST);
        request.addParameter("product", productName);
        request.addParameter("productid", productId);
        request.addParameter("version", version);
        request.addParameter("acquirer", acquirer);
        // Example: usage {a=1, b=2} gives features "a=1;b=2". Pairs follow the map's iteration
        // order, and an empty map gives an empty features value.
        StringJoiner features = new StringJoiner(";");
        for (Map.Entry<String, String> e : featureUsage.entrySet()) {
            features.add(e.getKey() + "=" + e.getValue());
        }
        request.addParameter("features", features.toString());
        // The URL is trimmed here, so blanks around the configured value do not reach the request.
        return request.send(serverUrl.trim(), timeoutMs, retryCount, retryIntervalMs, null, null);
    }
}
