/*
 * Static switches and helpers that read JVM system properties at call time; only the Retry-After
 * seconds are read once, when the class loads. The overload helpers always throw a 503 WSException
 * with ERROR_CE_4007, optionally carrying a Retry-After value. The readiness check delegates to
 * the service status checker singleton.
 */
package com.jaltatia.acs.utils;

import java.util.Collections;

import javax.ws.rs.core.Response.Status;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jaltatia.acs.constants.ACSConstants;
import com.jaltatia.acs.datalayer.helper.AADSServiceStatusChecker;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.ErrorFieldDetails;
import com.jaltatia.acs.exceptions.WSException;

/**
 * Deployment switches and small web helpers of the AADS service. The switches are JVM system
 * properties that the appliance sets at start.
 */
public final class AADSUtils {

	private static final String RETRY_AFTER = "Retry-After";
	/**
	 * Integer.getInteger returns 30 when the property is missing or not an integer, and later
	 * changes to the property are not seen.
	 */
	private static final int OVERLOAD_RETRY_AFTER_SECONDS = Integer.getInteger("com.jaltatia.acs.overload.retryAfter", 30);

	private AADSUtils() {
	}

	/** This server is an AADS install. */
	public static boolean isAADSInstall() {
		// equalsIgnoreCase on the literal returns false when the install type is null.
		return "AADS".equalsIgnoreCase(ACSConstants.INSTALL_TYPE);
	}

	/** The service runs as part of a CSA (conferencing) deployment. */
	public static boolean isCsaDeployment() {
		// Boolean.getBoolean is true only when the property exists and equals "true", ignoring
		// case; absent or any other text gives false. The other switches that use it behave the
		// same.
		return Boolean.getBoolean("com.jaltatia.acs.csa.deployment");
	}

	/** AADS runs without Aura (no Session Manager / System Manager data). */
	public static boolean isAuraDecoupled() {
		return Boolean.getBoolean("com.jaltatia.acs.aura.decoupled");
	}

	/** The database runs locally and the Session Manager database host is kept in the settings. */
	public static boolean isAADSLocalCassandraEnabled() {
		return Boolean.getBoolean("com.jaltatia.aads.localCassandra.enabled");
	}

	/** The local contact search API (city and department index) is enabled; on by default. */
	public static boolean isLocalContactSearchApiEnabled() {
		// Unlike the Boolean.getBoolean switches, absence means on; any value other than "true"
		// (ignoring case), such as "no", turns it off.
		return Boolean.parseBoolean(System.getProperty("com.jaltatia.acs.localContactSearch.enabled", "true"));
	}

	public static boolean isAlternativeWebDeploymentPortEnabled() {
		return Boolean.getBoolean("com.jaltatia.acs.webdeployment.alternativePort.enabled");
	}

	/** Throws a 503 WSException when the service is not ready. */
	public static void checkServiceAvalabilty() throws WSException {
		AADSServiceStatusChecker.getInstance().checkIfAADSIsReady();
	}

	/** A JSON mapper that ignores unknown properties. */
	public static ObjectMapper getObjectMapper() {
		// A new mapper is built on every call, so a caller can configure it further without
		// affecting other callers.
		return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/** Rejects a request of an overloaded service with 503. */
	public static void handleOverLoadCondition() throws WSException {
		handleOverLoadCondition(false);
	}

	/** Rejects a request of an overloaded service with 503; with retryAfter a Retry-After header is added. */
	public static void handleOverLoadCondition(boolean retryAfter) throws WSException {
		// With the default setting, the single entry maps Retry-After to the Integer 30.
		if (retryAfter) {
			throw new WSException(Status.SERVICE_UNAVAILABLE, Error_CE.ERROR_CE_4007, "Service overloaded",
					Collections.<String, Object>singletonMap(RETRY_AFTER, OVERLOAD_RETRY_AFTER_SECONDS));
		}
		throw new WSException(Status.SERVICE_UNAVAILABLE, Error_CE.ERROR_CE_4007, "Service overloaded");
	}

	/**
	 * Plain factory that passes its four strings straight to the ErrorFieldDetails constructor in
	 * the same order.
	 */
	public static ErrorFieldDetails prepareErrorFieldDetails(String errorOperation, String errorField,
			String errorFieldType, String errorFieldValue) {
		return new ErrorFieldDetails(errorOperation, errorField, errorFieldType, errorFieldValue);
	}
}
