/*
 * JAX-RS resource for reading and saving system properties: GET returns every stored property as
 * JSON to any caller, and POST lets the ADMIN and SERVICEADMIN roles save a list. Both handlers
 * reach the datastore through getSystemPropertyDAOImpl and turn a CommonDataStoreException into a
 * 500 response with a fixed message. Other exceptions from POST propagate to the container.
 * registerWithApplication adds this resource's package to a Jersey configuration.
 */
package com.jaltatia.cas.systemproperty.resources;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.SystemProperty;
import com.jaltatia.cas.datastore.SystemPropertyDAOImpl;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;

import javax.annotation.security.PermitAll;
import javax.annotation.security.RolesAllowed;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ResourceConfig;

@Path("/systemproperties/")
public class SystemPropertiesResource {
	
	private static final Logger LOGGER = LoggerManager.getLogger(SystemPropertiesResource.class.getName());

	@PermitAll
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getSystemProperties() {
		try {
			LOGGER.fine("Getting all system properties from database");
			// The DAO is looked up again on each request, not held in a field.
			List<SystemProperty> systemProperties = getSystemPropertyDAOImpl().getAllParameters();
			
			return Response.ok()
					       .entity(systemProperties)
					       .build();
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e,"Exception while getting system properties and it's values ", e.getMessage());
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					       .entity("Exception while getting system properties")
					       .build();
		}
		
	}

	@POST
	@RolesAllowed(value={"ADMIN", "SERVICEADMIN"})
	public Response saveSystemProperties(List<SystemProperty> systemProperties) throws Exception {
		LOGGER.logBuilderFinest("Processing request for saving sytem properties : ", systemProperties);
		
		try {
			// A null or empty list is answered with 400 before the datastore is touched.
			if(CommonUtils.isCollectionNotNullOrEmpty(systemProperties))
			{
				getSystemPropertyDAOImpl().saveParameters(systemProperties);
				return Response.ok()
						   .build();
			}
			else
			{
				return Response.status(Response.Status.BAD_REQUEST)
	   	   		   			   .entity("System properties list cannot be null or empty ")
	   	   		   			   .build();
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e,"Exception while saving the system properties ", e.getMessage());
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					       .entity("Exception while saving system properties")
					       .build();
		}	
	}
	
	public static void registerWithApplication(ResourceConfig config) {
		// This is a package scan, so every resource class in this package is registered, not only
		// this one.
		config.packages(SystemPropertiesResource.class.getPackage().getName());
	}
	
	SystemPropertyDAOImpl getSystemPropertyDAOImpl()
	{
		// Returns whatever StoresHolder holds at call time.
		return StoresHolder.getSystemPropertyDAO();
	}

}
