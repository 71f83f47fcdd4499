/*
 * Time series request for ticks. The helper is typed on Tick and gets two request chars rather
 * than one, and its response parameters supply Tick instances through an overridden factory.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.TimeSeriesRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.TimeSeriesResponseParameters;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.Tick;

/**
 * GetTicks time series request.
 */
public class GetTicks extends TimeSeriesRequestHelper<Tick> {

    /**
     * Request Parameters
     */
    public static class RequestParameters extends TimeSeriesRequestParameters {}

    /**
     * Response Parameters
     */
    public static class ResponseParameters extends TimeSeriesResponseParameters<Tick> {
    	/**
    	 * Type parameters are erased, so the generic parent cannot build a Tick itself; this
    	 * returns a new one on each call.
    	 */
    	@Override
    	protected Tick createType() {
    		return new Tick();
    	}
    }
    
    GetTicks() {
        super('\u2110', '\u2111');
    }
    
}
