/*
 * Callback form of PerformanceService: each method takes only an AsyncCallback, here named async,
 * typed to the matching synchronous return type. So isDataReady and isPerUserDataReady deliver a
 * Long and generateDailyReport delivers a Boolean to onSuccess.
 */
package com.jaltatia.cas.oamp.client.requests;

import com.jaltatia.cas.oamp.common.dto.MessageTypeDistributionDataPoint;
import com.jaltatia.cas.oamp.common.dto.PerfDataPoint;
import com.jaltatia.cas.oamp.common.dto.PerfPerUserDataPoint;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface PerformanceServiceAsync {

    void isDataReady(AsyncCallback<Long> async);

    void generateDailyReport(AsyncCallback<Boolean> async);

    void getDailyAmmUsers(AsyncCallback<List<PerfDataPoint>> async);

    void getDailySentMessages(AsyncCallback<List<PerfDataPoint>> async);

    void getPerUserReport(AsyncCallback<List<PerfPerUserDataPoint>> async);

    void isPerUserDataReady(AsyncCallback<Long> async);

    void getMessageTypeDistribution(AsyncCallback<List<MessageTypeDistributionDataPoint>> async);

    void getStatus(AsyncCallback<String> async);
}
