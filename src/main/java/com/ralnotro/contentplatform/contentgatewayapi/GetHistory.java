/*
 * Binds the time-series request helper to HistoryBar, so responses are read into history bars. The
 * nested request class adds no members and only gives the parameter type a name under GetHistory.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.TimeSeriesRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.TimeSeriesResponseParameters;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.HistoryBar;

/**
 * Get history data with request parameters to send to the server.
 */
public class GetHistory extends TimeSeriesRequestHelper<HistoryBar> {
    /**
     * The request parameter class that takes a history request.
     */
    public static class RequestParameters extends TimeSeriesRequestParameters { }

    /**
     * The response class to handle response parameters from the server.
     */
    public static class ResponseParameters extends TimeSeriesResponseParameters<HistoryBar> {
        /**
         * Factory override that returns a fresh HistoryBar on each call, letting the generic base
         * class obtain concrete instances that it cannot create from its type parameter alone.
         */
        @Override
        protected HistoryBar createType() { return new HistoryBar(); }
    }

    GetHistory() {
        // Passes two fixed char values to the time-series base class.
        super('\u210c', '\u210d');
    }
}
