/*
 * Shares one Jackson mapper, set to skip unknown properties, between a writer that indents on
 * request and a reader that turns null or empty text into null before any parsing.
 */
package com.jaltatia.cas.stores.cassandra;

import java.io.IOException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Converts the objects that stores keep in text columns to and from JSON. Unknown properties are
 * ignored when reading; null or empty text reads as null.
 */
public final class JsonObjectConverter
{
    /**
     * Configured once here and never changed afterwards, so every call of both methods sees the
     * same settings.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonObjectConverter()
    {
    }

    public static String toJson(Object object, boolean prettyPrint) throws IOException
    {
        // Indentation is added through a writer derived from the mapper, which leaves the shared
        // mapper's own settings as they are.
        return prettyPrint ? MAPPER.writer().with(SerializationFeature.INDENT_OUTPUT).writeValueAsString(object) : MAPPER.writeValueAsString(object);
    }

    public static <T> T fromJson(String json, Class<T> type) throws IOException
    {
        return json == null || json.isEmpty() ? null : MAPPER.readValue(json, type);
    }
}
