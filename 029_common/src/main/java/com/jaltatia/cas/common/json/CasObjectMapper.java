/*
 * Jackson ObjectMapper preset so that null fields are left out of output, properties are written
 * in alphabetical order, and unknown JSON fields are skipped on reading.
 */
package com.jaltatia.cas.common.json;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class CasObjectMapper extends ObjectMapper {

    private static final long serialVersionUID = 1L;

    public CasObjectMapper() {
        super();

        this.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Gives a stable field order in serialized JSON, whatever order the fields are declared
        // in.
        this.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);

        // The default behavior throws an exception for unknown properties,
        // whereas we want to ignore them instead.
        this.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }
}
