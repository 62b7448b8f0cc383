package com.jaltatia.cas.notification.longpoll;

import java.util.List;
import java.util.Locale;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * This entity deals with the mapping of {@link com.jaltatia.cas.notification.longpoll.LongPollResourceException} or {@link java.lang.RuntimeException} to a valid HTTP response.
 * 
 */
public interface LongPollResourceExceptionMapper {
    /**
     * Function for mapping the exception.
     * 
     * @param e Exception thrown by the server
     * @return Response with the appropriate status and information
     */
    public Response mapException(LongPollResourceException e, Locale locale, List<MediaType> acceptedMediaTypes);

    /**
     * Function for mapping the RuntimeException.
     * 
     * @param e RuntimeException thrown by the server
     * @return Response with the appropriate status and information
     */
    public Response mapRuntimeException(RuntimeException e, Locale locale, List<MediaType> acceptedMediaTypes);
}
