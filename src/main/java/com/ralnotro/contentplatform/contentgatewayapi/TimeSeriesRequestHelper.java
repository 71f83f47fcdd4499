package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.TimeSeriesRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.TimeSeriesResponseParameters;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.FieldsSet;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.GetNextHistoryRequest;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.TimeSeriesCookie;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.system.HeapMessage;
import com.ralnotro.middleware.system.RequestId;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class that is used to send time series requests. A time series comes in pages: the
 * first request carries the request parameters, each next request the cookie that came with the
 * page before. A page with status PENDING has more pages after it; the last page has SUCCESS.
 */
public class TimeSeriesRequestHelper<T extends FieldsSet>
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Message types of the first request and of the next requests.
     */
    private char firstMessageType;
    private char nextMessageType;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Constructor.
     */
    public TimeSeriesRequestHelper(char firstMessageType, char nextMessageType)
    {
        this.firstMessageType = firstMessageType;
        this.nextMessageType = nextMessageType;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Sends the first request synchronously, waits for the first page and deserializes it.
     *
     * @param contentGatewayClient  instance of ContentGatewayClient class that should be used to send
     *                              request.
     * @param requestParameters     instance of container that holds request parameters.
     * @param cookie                receives the cookie that asks for the next page.
     * @param responseParameters    instance of container that the page's field sets are appended to.
     * @param timeout               response timeout.
     *
     * @return StatusCode.STATUS_CODE_PENDING when more pages follow, StatusCode.STATUS_CODE_SUCCESS
     *         after the last page, or the failure.
     */
    public StatusCode sendRequest(
            ContentGatewayClient            contentGatewayClient,
            TimeSeriesRequestParameters     requestParameters,
            TimeSeriesCookie                cookie,
            TimeSeriesResponseParameters<T> responseParameters,
            long                            timeout)
    {
        try
        {
            return sendRequest(contentGatewayClient, firstMessageType, request(contentGatewayClient, requestParameters), cookie, responseParameters, timeout);
        }
        catch (MiddlewareException e)
        {
            return e.getStatusCode();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Asks synchronously for the next page with the cookie of the page before, which the cookie
     * of the new page then replaces.
     */
    public StatusCode sendRequest(
            ContentGatewayClient            contentGatewayClient,
            TimeSeriesCookie                cookie,
            TimeSeriesResponseParameters<T> responseParameters,
            long                            timeout)
    {
        try
        {
            return sendRequest(contentGatewayClient, nextMessageType, request(contentGatewayClient, cookie), cookie, responseParameters, timeout);
        }
        catch (MiddlewareException e)
        {
            return e.getStatusCode();
        }
    }

    private static MessageBuilder request(ContentGatewayClient contentGatewayClient, TimeSeriesRequestParameters requestParameters) throws MiddlewareException
    {
        MessageBuilder messageBuilder = new MessageBuilder(256, true, contentGatewayClient.getTimeSeriesProtocolVersion());
        GetNextHistoryRequest.serialize(messageBuilder, (short) contentGatewayClient.getTimeSeriesProtocolVersion(), requestParameters);
        return messageBuilder;
    }

    private static MessageBuilder request(ContentGatewayClient contentGatewayClient, TimeSeriesCookie cookie) throws MiddlewareException
    {
        MessageBuilder messageBuilder = new MessageBuilder(64, true, contentGatewayClient.getTimeSeriesProtocolVersion());
        GetNextHistoryRequest.serialize(messageBuilder, (short) contentGatewayClient.getTimeSeriesProtocolVersion(), cookie);
        return messageBuilder;
    }

    private StatusCode sendRequest(
            ContentGatewayClient            contentGatewayClient,
            char                            messageType,
            MessageBuilder                  messageBuilder,
            TimeSeriesCookie                cookie,
            TimeSeriesResponseParameters<T> responseParameters,
            long                            timeout)
    {
        List<HeapMessage> responses = new ArrayList<HeapMessage>();
        StatusCode statusCode = contentGatewayClient.sendRequest(messageType, messageBuilder, responses, timeout, true);

        if (statusCode != StatusCode.STATUS_CODE_SUCCESS && statusCode != StatusCode.STATUS_CODE_PENDING)
            return statusCode;

        return deserialize(contentGatewayClient, responses.get(0), cookie, responseParameters);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Posts the first request; each page arrives at the ITimeSeriesResponsesCallback.
     */
    public StatusCode postRequest(
            ContentGatewayClient            contentGatewayClient,
            RequestId                       requestId,
            TimeSeriesRequestParameters     requestParameters)
    {
        try
        {
            return contentGatewayClient.postGetRequest(firstMessageType, requestId, request(contentGatewayClient, requestParameters));
        }
        catch (MiddlewareException e)
        {
            return e.getStatusCode();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Posts the request for the next page.
     */
    public StatusCode postRequest(
            ContentGatewayClient            contentGatewayClient,
            RequestId                       requestId,
            TimeSeriesCookie                cookie)
    {
        try
        {
            return contentGatewayClient.postGetRequest(nextMessageType, requestId, request(contentGatewayClient, cookie));
        }
        catch (MiddlewareException e)
        {
            return e.getStatusCode();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Deserializes a page into the cookie and the container.
     *
     * @return the page's status (PENDING when more pages follow), or the failure.
     */
    public StatusCode deserialize(
            ContentGatewayClient            contentGatewayClient,
            HeapMessage                     responseMessage,
            TimeSeriesCookie                cookie,
            TimeSeriesResponseParameters<T> responseParameters)
    {
        if (!ContentGatewayClient.isValidResponse(responseMessage))
            return responseMessage.getStatusCode();

        if (responseMessage.getMessageType() != firstMessageType && responseMessage.getMessageType() != nextMessageType)
            return StatusCode.STATUS_CODE_UNRECOGNIZED;

        StatusCode statusCode = contentGatewayClient.deserializeTimeSeriesResponse(responseMessage, cookie, responseParameters);

        return statusCode != StatusCode.STATUS_CODE_SUCCESS ? statusCode : responseMessage.getStatusCode();
    }
}
