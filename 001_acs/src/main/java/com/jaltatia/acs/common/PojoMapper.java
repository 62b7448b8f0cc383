/*
 * Converts objects to and from JSON text through one shared, statically configured Jackson mapper.
 */
package com.jaltatia.acs.common;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * JSON mapping of the ACS messages (contacts, PPM data) as they are stored in Cassandra.
 * Unknown properties are ignored when reading, so older stored JSON still loads.
 */
public final class PojoMapper {

	/**
	 * A configured ObjectMapper can be shared by threads, so one static instance serves every
	 * call.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	private PojoMapper() {
	}

	public static String toJson(Object pojo, boolean prettyPrint) throws IOException {
		// Pretty printing only adds line breaks and indentation, and both forms read back the
		// same.
		if (prettyPrint) {
			return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(pojo);
		}
		return MAPPER.writeValueAsString(pojo);
	}

	/**
	 * Jackson's failures reach the caller as IOException.
	 */
	public static <T> T fromJson(String json, Class<T> type) throws IOException {
		// No stored JSON (e.g. a person without PPM data) reads as no object.
		return json == null ? null : MAPPER.readValue(json, type);
	}
}
