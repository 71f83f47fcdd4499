/*
 * Each First/Next pair serves one paged series kind: First gets the opening page, Next each later
 * page; either message can be passed to TimeSeriesRequestHelper.deserialize.
 */
package com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks;

import com.ralnotro.middleware.system.HeapMessage;

/**
 * Receives the responses to posted time series requests.
 */
public interface ITimeSeriesResponsesCallback
{
    void onGetFirstHistoryResponse(HeapMessage response);

    void onGetNextHistoryResponse(HeapMessage response);

    void onGetFirstIntradayResponse(HeapMessage response);

    void onGetNextIntradayResponse(HeapMessage response);

    void onGetFirstTicksResponse(HeapMessage response);

    void onGetNextTicksResponse(HeapMessage response);
}
