package com.jaltatia.cas.ac.client.requests.callback;

import com.jaltatia.cas.ac.client.AdminCoreMessages;
import com.jaltatia.cas.ac.client.event.SessionActivityEvent;
import com.jaltatia.cas.ac.client.event.SessionExpiredEvent;
import com.jaltatia.cas.ac.client.main.MainAppController;
import com.jaltatia.cas.ac.common.CommonServerException;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.StatusCodeException;

import java.util.logging.Logger;

/**
 * Base implementation of the <code>AsyncCallback</code> handles common failures and session activity.
 * 
 * @param <T> the return type for the method this is the callback of.
 */
public class AdminAsyncCallback<T> implements AsyncCallback<T>
{

    public final static Logger LOGGER = Logger.getLogger( AdminAsyncCallback.class.getName() );

    private final AsyncCallback<T> asyncCallback;

    private static final int HTTP_SERVICE_UNAVAILABLE = Response.SC_SERVICE_UNAVAILABLE;

    /**
     * Constructor of <code>AdminAsyncCallback</code>.
     * 
     * @param callback callback instance with additional callback methods implemented.
     */
    public AdminAsyncCallback( AsyncCallback<T> callback )
    {
        this.asyncCallback = callback;
        // Session activity fires only when the controller exists; otherwise the callback is still
        // built and nothing fires.
        if( MainAppController.getInstance() != null )
        {
            MainAppController.getInstance().getEventBus().fireEvent( SessionActivityEvent.DEFAULT_ACTIVITY );
        }
    }

    // Skip user activity if called from the polling mechanism
    public AdminAsyncCallback( AsyncCallback<T> callback, boolean polling )
    {
        this.asyncCallback = callback;
        // Polling calls pass true here, so they never fire SessionActivityEvent.
        if( MainAppController.getInstance() != null && !polling )
        {
            MainAppController.getInstance().getEventBus().fireEvent( SessionActivityEvent.DEFAULT_ACTIVITY );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFailure(Throwable caught)
    {
        // common failures for all rpcs handled here
        Throwable convertedExcpetion = caught;
        if (caught instanceof StatusCodeException)
        {
            StatusCodeException statusExcep = (StatusCodeException) caught;
            int statusCode = statusExcep.getStatusCode();

            // Status 0, 502 and 503 all map to the server-down message; any other status gets the
            // default fault message with the server log location.
            if (statusCode == 0 || statusCode == HTTP_SERVICE_UNAVAILABLE || statusCode == Response.SC_BAD_GATEWAY)
            {
                convertedExcpetion = new CommonServerException(AdminCoreMessages.INSTANCE.serverDownError());
            }
            else
            {
                convertedExcpetion = new CommonServerException(AdminCoreMessages.INSTANCE
                        .defaultFaultMessage(MainAppController.getInstance().getServerLogLocation()));
            }
        }
        // This tests the original exception's message, not the converted one. On a match only
        // SessionExpiredEvent fires and the wrapped callback never sees the failure. Exceptions
        // other than StatusCodeException reach it unchanged.
        if (caught.getMessage() != null && caught.getMessage().contains("logonMessageContainer"))
        {
            MainAppController.getInstance().getEventBus().fireEvent(SessionExpiredEvent.SESSION_EXPIRED);
        }
        else
        {
            asyncCallback.onFailure(convertedExcpetion);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess( T response )
    {
        // Send good response to underlying call back/handler
        asyncCallback.onSuccess( response );

    }

}
