/*
 * Configures one Jackson ObjectMapper and serves it both as this provider's own mapper and,
 * through ContextResolver, to anything that asks for an ObjectMapper.
 */
package com.jaltatia.acs.common;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

/**
 * The JSON mapping of the ACS messages, for JSON and the versioned ACS media types
 * (application/vnd.jaltatia...+json): properties a message does not know are ignored, so clients of
 * a newer version can still call, and beans without properties are written as {}. It reads and
 * writes JSON itself and also hands its mapper to the generic Jackson provider registered beside
 * it, so the messages map the same whichever of the two Jersey picks.
 */
@Provider
@Consumes(MediaType.WILDCARD)
@Produces(MediaType.WILDCARD)
public class AcsJsonProvider extends JacksonJaxbJsonProvider implements ContextResolver<ObjectMapper> {

	/**
	 * One mapper per provider object, shared by this provider's own reading and writing and by
	 * getContext.
	 */
	private final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	public AcsJsonProvider() {
		// Without this call the provider would use a default mapper, which fails on unknown
		// properties.
		setMapper(mapper);
		// the Jackson and JAXB annotations, as the generic provider reads them
		setAnnotationsToUse(DEFAULT_ANNOTATIONS);
	}

	@Override
	public ObjectMapper getContext(Class<?> type) {
		return mapper;
	}
}
