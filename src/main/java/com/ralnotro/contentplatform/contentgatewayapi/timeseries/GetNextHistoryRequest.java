package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.TimeSeriesRequestParameters;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * Represents "Get Next History Update" request
 * 
 *
 */
public class GetNextHistoryRequest
{
    /**
     * 
     * This method serializes a MessageBuilder object that contains a 
     * "Get Next History Update" request.
     * 
     * @param messageBuilder - Message builder object
     * @param version - Version of the message to construct
     * @param cookie - TimeSeries Cookie object to be sent in the request
     * 
     * @exception MiddlewareException
     * 
     */
    public static void serialize(MessageBuilder messageBuilder, short version, TimeSeriesCookie cookie) throws MiddlewareException
    {
        // The message header comes first and the cookie follows. The version reaches only the
        // header.
        TimeSeriesMessage.serialize(messageBuilder, version);
        cookie.serialize(messageBuilder);
    }

    /**
     * 
     * This method serializes a MessageBuilder object that contains a 
     * "Get Next History Update" request.
     * 
     * @param messageBuilder - Message builder object
     * @param version - Version of the message to construct
     * @param requestParameters - TimeSeries request parameters object to be sent in the request
     * 
     * @exception MiddlewareException
     * 
     */
    public static void serialize(MessageBuilder messageBuilder, short version, TimeSeriesRequestParameters requestParameters) throws MiddlewareException
    {
        // Same header as the cookie form; the continuation is identified by the full request
        // parameters instead.
        TimeSeriesMessage.serialize(messageBuilder, version);
        requestParameters.serialize(messageBuilder);
    }
};
