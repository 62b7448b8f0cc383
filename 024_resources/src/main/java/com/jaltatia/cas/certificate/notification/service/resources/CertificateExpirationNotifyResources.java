/*
 * JAX-RS resource under /certificatenotification that reads and stores a day count through static
 * CertificateExpirationStore methods. The GET returns the stored value, or 0 if the store throws.
 * The POST accepts only a positive certExpDays query parameter, rejects anything else with 400,
 * and echoes the saved value. registerWithApplication adds this class's package to a Jersey
 * ResourceConfig for annotation scanning.
 */
package com.jaltatia.cas.certificate.notification.service.resources;

import com.jaltatia.cas.datastore.CertificateExpirationStore;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.acs.exceptions.WSException;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.glassfish.jersey.server.ResourceConfig;

/**
 * Class-level roles govern the GET; the POST's own annotation replaces them and leaves out
 * SERVICEMAINTENANCE.
 */
@RolesAllowed({ "ADMIN", "AUDITOR", "SERVICEADMIN", "SERVICEMAINTENANCE", "SECURITYADMIN" })
@Path(CertificateExpirationNotifyResources.CERTIFICATE_NOTIFICATION)
public class CertificateExpirationNotifyResources {

	protected static final String CERTIFICATE_NOTIFICATION = "/certificatenotification";
	// Serves both as the GET's fallback value and as the POST's exclusive lower bound.
	private static final int EXPIRATION_DAYS = 0;
	// Built at class load, giving "Invalid Input: The value should be greater than 0".
	private static final String ERROR_MSG = "Invalid Input: The value should be greater than " + EXPIRATION_DAYS;
	protected static final String GET_EXP_DAYS = "/getexpdays";
	protected static final String SAVE_EXP_DAYS = "/saveexpdays";
	protected static final String CERT_EXP_DAYS = "certExpDays";
	private static final Logger LOGGER = LoggerManager.getLogger(CertificateExpirationNotifyResources.class.getName());
	CertificateExpirationStore ces = new CertificateExpirationStore();

	/**
	 * 
	 * @return Number of days as a part of HTTP GET
	 * @throws WSException
	 */
	@GET
	@Path(GET_EXP_DAYS)
	@Produces(MediaType.APPLICATION_JSON)
	public Response getCertificateExpirationDays() throws WSException {

		int expirationDay = EXPIRATION_DAYS;

		try {
			expirationDay = CertificateExpirationStore.getCertificateExpirationDays();
			LOGGER.finest("Trusted Certificate is about to expire within " + expirationDay + " days ");

		} catch (CommonDataStoreException cdse) {
			// The error is only printed, and the response is still 200 with the default 0.
			cdse.printStackTrace();
		}

		return Response.ok(expirationDay).build();
	}
	
	/**
	 * @param certExpDays
	 * @return to save the certificate expiration days from presentation layer which will get displayed as a part of expiration days as input
	 */
	@RolesAllowed({ "ADMIN", "SERVICEADMIN", "AUDITOR", "SECURITYADMIN" })
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@Path(SAVE_EXP_DAYS)
	public Response saveExpDays(@QueryParam(CERT_EXP_DAYS) int certExpDays)
			throws WSException {
		try {

			// Zero and negative values are rejected: 0 or -5 gives 400 with ERROR_MSG, while 30 is
			// saved. A missing certExpDays parameter binds to 0 for an int, so it is rejected too.
			if (certExpDays <= EXPIRATION_DAYS) {
				return Response.status(Status.BAD_REQUEST).entity(ERROR_MSG).build();
			}else{
				CertificateExpirationStore.saveCertificateExpiratioinDays(certExpDays);
				LOGGER.finest("Trusted Certificate will be expire in  " + certExpDays + " days save successfully.");
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, new Object[] { "Failed to Save Certificate expiration days : ", e });
			// A store failure yields 500 with no body.
			return Response.status(Status.INTERNAL_SERVER_ERROR).build();
		}
		return Response.ok(certExpDays).build();
	}

	/**
	 * Registers package with your application
	 * 
	 * @param config
	 */
	public static void registerWithApplication(ResourceConfig config) {
		// register package for annotation scanning
		config.packages(new String[] { CertificateExpirationNotifyResources.class.getPackage().getName() });
	}

}
