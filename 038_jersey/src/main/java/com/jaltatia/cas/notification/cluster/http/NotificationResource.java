/*
 * Accepts a notification that another node POSTs as JSON and passes it to this node's receiver.
 * receive checks the message, logs it, counts it and then delivers it. A body without an
 * identifier is answered with 400 before anything is counted or delivered. Any exception from the
 * receiver is not caught here and goes to the JAX-RS runtime.
 */
package com.jaltatia.cas.notification.cluster.http;

import javax.annotation.security.RolesAllowed;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

/**
 * POST /notification: a notification from another cluster node (role SERVERTOSERVER), handed to
 * this node's receiver.
 */
@Path(NotificationResource.PATH)
public class NotificationResource {

    public static final String PATH = "notification";

    private static final Logger LOGGER = LoggerManager.getLogger(NotificationResource.class.getName());

    private final HTTPNotificationReceiver receiver;
    private final HTTPNotificationPerfPegs perfPegs;

    /**
     * The receiver must not be null, because receive calls it without a check. perfPegs may be
     * null, which switches counting off.
     */
    public NotificationResource(HTTPNotificationReceiver receiver, HTTPNotificationPerfPegs perfPegs) {
        this.receiver = receiver;
        this.perfPegs = perfPegs;
    }

    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @RolesAllowed("SERVERTOSERVER")
    public Response receive(NotificationMessage message) {
        // Rejects a missing body and a missing identifier alike. In that case the receiver is not
        // called and nothing is counted.
        if (message == null || message.getNotificationIdentifier() == null) {
            return Response.status(Response.Status.BAD_REQUEST).entity("No notification identifier").build();
        }
        LOGGER.logBuilderFine("Notification ", message.getNotificationIdentifier(), " from ", message.getSourceServerId());
        // The counter is only touched when pegs were supplied, so the resource also works without
        // them.
        if (perfPegs != null) {
            perfPegs.pegNotificationReceived();
        }
        // Contents and commands are passed as the message holds them, which is empty maps unless
        // the body set them.
        receiver.sendNotification(message.getNotificationIdentifier(), message.getContents(), message.getCommands());
        return Response.ok().build();
    }
}
