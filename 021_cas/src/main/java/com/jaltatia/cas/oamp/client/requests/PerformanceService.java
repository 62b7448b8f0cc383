/*
 * Defines the synchronous GWT RPC contract for performance reporting, served at the relative path
 * perf, which the client reaches through PerformanceServiceAsync. No method takes an argument.
 * generateDailyReport is the only one that declares no checked exception.
 */
package com.jaltatia.cas.oamp.client.requests;

import com.jaltatia.cas.ac.common.CommonServerException;
import com.jaltatia.cas.oamp.common.dto.MessageTypeDistributionDataPoint;
import com.jaltatia.cas.oamp.common.dto.PerfDataPoint;
import com.jaltatia.cas.oamp.common.dto.PerfPerUserDataPoint;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

/**
 * Service for performance reporting data
 */
@RemoteServiceRelativePath("perf")
public interface PerformanceService extends RemoteService {
    /**
     * Returns Long rather than Boolean despite the is prefix, as isPerUserDataReady also does.
     */
    Long isDataReady() throws CommonServerException;

    Boolean generateDailyReport();

    List<PerfDataPoint> getDailyAmmUsers() throws CommonServerException;

    List<PerfDataPoint> getDailySentMessages() throws CommonServerException;

    List<PerfPerUserDataPoint> getPerUserReport() throws CommonServerException;

    Long isPerUserDataReady() throws CommonServerException;

    List<MessageTypeDistributionDataPoint> getMessageTypeDistribution() throws CommonServerException;

    String getStatus() throws CommonServerException;
}
