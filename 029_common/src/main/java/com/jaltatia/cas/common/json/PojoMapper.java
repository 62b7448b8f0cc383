/*
 * Turns objects into JSON text and back through two shared Jackson mappers: toJson and both
 * fromJson methods use the CasObjectMapper, while toJsonOnly uses a default ObjectMapper. Both
 * mappers are static and shared between callers, so their settings must not change after the class
 * loads.
 */
package com.jaltatia.cas.common.json;

import java.io.IOException;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Converts objects to and from the JSON text stored in the data stores. toJson leaves out null
 * properties (CasObjectMapper); toJsonOnly writes every property as it is. Reading ignores
 * unknown properties; null or empty text reads as null.
 */
public final class PojoMapper
{
    private static final ObjectMapper MAPPER = new CasObjectMapper();
    private static final ObjectMapper PLAIN_MAPPER = new ObjectMapper();

    private PojoMapper()
    {
    }

    public static String toJson(Object pojo, boolean prettyPrint) throws IOException
    {
        return write(MAPPER, pojo, prettyPrint);
    }

    public static String toJsonOnly(Object pojo, boolean prettyPrint) throws IOException
    {
        return write(PLAIN_MAPPER, pojo, prettyPrint);
    }

    private static String write(ObjectMapper mapper, Object pojo, boolean prettyPrint) throws IOException
    {
        // Pretty output goes through a new ObjectWriter with INDENT_OUTPUT, so the shared mapper's
        // own settings stay unchanged for other callers.
        return prettyPrint ? mapper.writer().with(SerializationFeature.INDENT_OUTPUT).writeValueAsString(pojo) : mapper.writeValueAsString(pojo);
    }

    public static <T> T fromJson(String json, Class<T> type) throws IOException
    {
        // Both readers return null without calling Jackson for null or empty text; text holding
        // only whitespace still goes to the mapper.
        return json == null || json.isEmpty() ? null : MAPPER.readValue(json, type);
    }

    public static <T> T fromJson(String json, TypeReference<T> type) throws IOException
    {
        return json == null || json.isEmpty() ? null : MAPPER.readValue(json, type);
    }
}
