/*
 * Binds the time-series request helper to IntradayBar, so responses are read into intraday bars.
 * The nested request class adds no members and only gives the parameter type a name under
 * GetIntraday.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.TimeSeriesRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.TimeSeriesResponseParameters;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.IntradayBar;

/**
 * Get Intraday data with request parameters to send to the server.
 */
public class GetIntraday extends TimeSeriesRequestHelper<IntradayBar> {

    /**
     * The request parameter class that takes an intraday request.
     */
    public static class RequestParameters extends TimeSeriesRequestParameters { }

    /**
     * The response class to handle response parameters from the server.
     */
    public static class ResponseParameters extends TimeSeriesResponseParameters<IntradayBar> {
        /**
         * Factory override that returns a fresh IntradayBar on each call, letting the generic base
         * class obtain concrete instances that it cannot create from its type parameter alone.
         */
        @Override
        protected IntradayBar createType() { return new IntradayBar(); }
    }

    GetIntraday() {
        // Passes two fixed char values to the time-series base class.
        super('\u210e', '\u210f');
    }
}
