/*
 * Gives the JAX-RS runtime a Jackson JSON provider for every media type, with one shared mapper.
 */
package com.jaltatia.cas.servercommunication.http;

import com.jaltatia.cas.common.json.CasObjectMapper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.ext.ContextResolver;

/**
 * Jackson JSON provider that resolves a single <code>CasObjectMapper</code>
 * instance for every type.
 */
@Consumes({"*/*"})
@Produces({"*/*"})
public class JSONProvider extends JacksonJaxbJsonProvider implements ContextResolver<ObjectMapper> {

    // Built once per provider instance and handed out for every requested type.
    private final ObjectMapper mapper = new CasObjectMapper();

    // The type argument is ignored, so all types share one configuration.
    @Override
    public ObjectMapper getContext(Class<?> type) {
        return mapper;
    }

}
