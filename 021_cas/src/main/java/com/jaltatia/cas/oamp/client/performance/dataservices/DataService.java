/*
 * Keeps one shared holder for the performance data sets that the graph code reads. fetchData sends
 * four independent asynchronous requests to the performance RPC service. Each success callback
 * stores its list in a field, and each failure callback shows an error dialog. The list getters
 * throw NoDataException while their field is still null or empty. Callers must therefore call
 * fetchData first, and they can still get the exception until the matching reply has arrived.
 */
package com.jaltatia.cas.oamp.client.performance.dataservices;

import com.jaltatia.cas.ac.client.components.view.ErrorDialog;
import com.jaltatia.cas.oamp.client.requests.PerformanceService;
import com.jaltatia.cas.oamp.client.requests.PerformanceServiceAsync;
import com.jaltatia.cas.oamp.common.dto.MessageTypeDistributionDataPoint;
import com.jaltatia.cas.oamp.common.dto.PerfDataPoint;
import com.jaltatia.cas.oamp.common.dto.PerfPerUserDataPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.logging.Logger;

/**
 * Provides the performance data to other elements that
 * require the data. Note, after creation you should
 * call the {@link #fetchData()} method to refresh the data service
 * with the latest data set from the server
 */
public class DataService
{
    private static final Logger LOGGER = Logger.getLogger(DataService.class.getName());
    
    // GWT Services
    private PerformanceServiceAsync perf = GWT.create(PerformanceService.class);
    
    private String[] labels;
    private int[] users;
    private int[] sentMsg;
    
    private List<PerfDataPoint> ammUserData;
    private List<PerfDataPoint> msgSentData;
    private List<PerfPerUserDataPoint> ammPerUserData;
    private List<MessageTypeDistributionDataPoint> messageTypeDistributionData;
    
    /**
     * Created eagerly, and the constructor is private, so getDataService is the only way to reach
     * it and every caller sees the same fetched lists.
     */
    private static final DataService INSTANCE = new DataService();
    
    private DataService()
    {
        // Nothing to do
    }
    
    public static DataService getDataService()
    {
        return INSTANCE;
    }
    
    /**
     * Fetches the data from the server and readies it for access via the getter methods in this
     * class.
     * 
     * Clients should always call this method to force the data service to refresh its data.
     * Otherwise it will not provide the most recent data from the server
     */
    public void fetchData()
    {
        // The four requests are sent back to back without waiting on one another, so fetchData
        // returns before any field is set and the replies may arrive in any order.
        AsyncCallback<List<PerfDataPoint>> callbackMsgSentDaily = new AsyncCallback<List<PerfDataPoint>>()
        {
            @Override
            public void onFailure(Throwable caught)
            {
                // A failure leaves the field as it was, so the getter keeps returning the previous
                // list or keeps throwing NoDataException.
                new ErrorDialog("Failed to get message data from the server - ", caught.getMessage()).center();
            }
            
            @Override
            public void onSuccess(List<PerfDataPoint> result)
            {
                LOGGER.info("Data Number of Msg Sent Data " + result.size());
                // The field is pointed at the server's list, and the getter returns that same
                // reference, so a caller that sorts or edits the returned list changes the stored
                // data for every other caller.
                msgSentData = result;
            }
        };
        
        perf.getDailySentMessages(callbackMsgSentDaily);
        
        AsyncCallback<List<PerfDataPoint>> callbackAmmUserDaily = new AsyncCallback<List<PerfDataPoint>>()
        {
            @Override
            public void onFailure(Throwable caught)
            {
                new ErrorDialog("Failed to get user data from the server - ", caught.getMessage()).center();
            }
            
            @Override
            public void onSuccess(List<PerfDataPoint> result)
            {
                LOGGER.info("Data Number of Users Data " + result.size());
                ammUserData = result;
            }
        };
        
        perf.getDailyAmmUsers(callbackAmmUserDaily);

        // The callbacks are built in the same way as the two above, each one writing only its own
        // field, so a slow or failed reply for one data set does not block or clear the others.
        AsyncCallback<List<PerfPerUserDataPoint>> callbackAmmUserReport = new AsyncCallback<List<PerfPerUserDataPoint>>()
            {

                @Override
                public void onFailure(Throwable caught) {
                    new ErrorDialog("Failed to get per user data from the server - ", caught.getMessage()).center();
                }

                @Override
                public void onSuccess(List<PerfPerUserDataPoint> result) {
                    LOGGER.info("Per User data obtained for : " + result.size() + " users.");
                    ammPerUserData = result;
                }
            };

        perf.getPerUserReport(callbackAmmUserReport);

        AsyncCallback<List<MessageTypeDistributionDataPoint>> callbackMessageTypeDistribution = new AsyncCallback<List<MessageTypeDistributionDataPoint>>() {

            @Override
            public void onFailure(Throwable caught) {
                new ErrorDialog("Failed to get message type distribution data from the server - ", caught.getMessage()).center();
            }

            @Override
            public void onSuccess(List<MessageTypeDistributionDataPoint> result) {
                LOGGER.info("Message type distribution obtained : " + result.size());
                messageTypeDistributionData = result;
            }
        };

        // No request shown here sets labels, users or sentMsg, so their getters return whatever
        // those fields hold.
        perf.getMessageTypeDistribution(callbackMessageTypeDistribution);

    }
    
    public String[] getLabels()
    {
        return labels;
    }

    public int[] getUsers()
    {
        return users;
    }

    public int[] getMsg()
    {
        return sentMsg;
    }

    /**
     * Lists are handed out as they are, with no copy and no sorting, and are not checked for
     * freshness, so a list from an earlier fetch is returned until a newer reply replaces it.
     */
    public List<PerfDataPoint> getAmmUsersData() throws NoDataException
    {
        // null means no successful reply has arrived yet, and empty means the server sent nothing;
        // both cases raise the same exception, so callers handle a single case.
        if (ammUserData == null || ammUserData.isEmpty())
        {
            throw new NoDataException();
        }
        return ammUserData;
    }

    public List<PerfDataPoint> getMsgTrafficDataList() throws NoDataException
    {
        if (msgSentData == null || msgSentData.isEmpty())
        {
            throw new NoDataException();
        }
        return msgSentData;
    }

    /**
     * The same null-or-empty rule applies to the per-user rows, which the graph code labels by
     * email.
     */
    public List<PerfPerUserDataPoint> getAmmPerUserData() throws NoDataException {
        if (ammPerUserData == null || ammPerUserData.isEmpty()) {
            throw new NoDataException();
        }
        return ammPerUserData;
    }

    /**
     * Same rule for the message-type shares; these are read into a double series instead of a long
     * one, unlike the other lists.
     */
    public List<MessageTypeDistributionDataPoint> getMessageTypeDistribution() throws NoDataException {
        if (messageTypeDistributionData == null || messageTypeDistributionData.isEmpty()) {
            throw new NoDataException();
        }
        return messageTypeDistributionData;
    }

}
