package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.common.RealtimeResponseParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.IRealtimeRequestParameters;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.system.HeapMessage;
import com.ralnotro.middleware.system.RequestId;
import com.ralnotro.middleware.system.SyncRequestId;

/**
 * Helper class that is used to send get requests to fetch/update real-time data.
 */
public class RealtimeRequestHelper<RequestParameters extends IRealtimeRequestParameters>
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Message type that is used by this content request.
     */
    private char messageType;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Constructor.
     */
    public RealtimeRequestHelper(char messageType)
    {
        // Fixed for the life of the helper. It is sent with every request and checked in
        // deserialize.
        this.messageType = messageType;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Sends synchronous get request, waits for response and deserializes its content into the given container.
     * Uses default message type defined by this content request helper instance.
     *
     * @param contentGatewayClient  instance of ContentGatewayClient class that should be used to send
     *                              request.
     * @param requestParameters     instance of container that holds request parameters.
     * @param responseParameters    instance of container that will hold any message attributes and information
     *                              presented in response message.
     * @param timeout               response timeout.
     */
    public StatusCode sendRequest(
            ContentGatewayClient        contentGatewayClient,
            final RequestParameters     requestParameters,
            RealtimeResponseParameters  responseParameters,
            long                        timeout)
    {
        // The timeout is passed through unchanged to the client's synchronous get request.
        return contentGatewayClient.sendGetRequest(messageType, requestParameters, responseParameters, timeout);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Sends synchronous get request, waits for response and deserializes its content into the given container.
     * Uses default message type defined by this content request helper instance.
     *
     * @param contentGatewayClient  instance of ContentGatewayClient class that should be used to send
     *                              request.
     * @param requestParameters     instance of container that holds request parameters.
     * @param responseParameters    instance of container that will hold any message attributes and information
     *                              presented in response message.
     */
    public StatusCode sendRequest(
            ContentGatewayClient        contentGatewayClient,
            final RequestParameters     requestParameters,
            RealtimeResponseParameters  responseParameters)
    {
        // Same as the overload above with ContentGatewayClient.DEFAULT_TIMEOUT as its timeout.
        return contentGatewayClient.sendGetRequest(messageType, requestParameters, responseParameters, ContentGatewayClient.DEFAULT_TIMEOUT);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Sends asynchronous get request and waits for response.
     *
     * @param contentGatewayClient  instance of ContentGatewayClient class that should be used to send
     *                              request.
     * @param syncRequestId         instance of SyncRequestId that will be used to hold response.
     * @param requestParameters     instance of container that holds request parameters.
     */
    public StatusCode sendRequest(
            ContentGatewayClient        contentGatewayClient,
            SyncRequestId               syncRequestId,
            final RequestParameters     requestParameters,
            long                        timeout)
    {
        // Sends only. The timeout goes to the client with the request, and the response is read
        // later through getResponse on the same SyncRequestId.
        return contentGatewayClient.sendGetRequest(
                messageType,
                syncRequestId,
                requestParameters,
                timeout);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Sends asynchronous get request and waits for response.
     *
     * @param contentGatewayClient  instance of ContentGatewayClient class that should be used to send
     *                              request.
     * @param syncRequestId         instance of SyncRequestId that will be used to hold response.
     * @param requestParameters     instance of container that holds request parameters.
     */
    public StatusCode sendRequest(
            ContentGatewayClient        contentGatewayClient,
            SyncRequestId               syncRequestId,
            final RequestParameters     requestParameters)
    {
        // Same as the overload above with -1 passed as the timeout argument.
        return contentGatewayClient.sendGetRequest(
                messageType,
                syncRequestId,
                requestParameters,
                -1);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Sends post get request.
     *
     * @param contentGatewayClient      instance of ContentGatewayClient class that should be used to send request.
     * @param requestParameters         instance of container that holds request parameters.
     */
    public StatusCode postRequest(
            ContentGatewayClient        contentGatewayClient,
            RequestId                   requestId,
            final RequestParameters     requestParameters,
            long                        timeout)
    {
        // Posts under the given RequestId and returns without waiting for a response.
        return contentGatewayClient.postGetRequest(
                messageType,
                requestId,
                requestParameters,
                timeout);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Sends post get request.
     *
     * @param contentGatewayClient      instance of ContentGatewayClient class that should be used to send request.
     * @param requestParameters         instance of container that holds request parameters.
     */
    public StatusCode postRequest(
            ContentGatewayClient        contentGatewayClient,
            RequestId                   requestId,
            final RequestParameters     requestParameters)
    {
        // Same as the overload above with -1 passed as the timeout argument.
        return contentGatewayClient.postGetRequest(
                messageType,
                requestId,
                requestParameters,
                -1);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Waits for response message and deserializes its content into the given container.
     *
     * @param contentGatewayClient  instance of ContentGatewayClient class that should be used to send
     *                              request.
     * @param syncRequestId         instance of SyncRequestId that will be used to hold response.
     * @param responseParameters    instance of container that will hold any message attributes and information
     *                              presented in response message.
     * @param timeoutPeriod         response timeout.
     */
    public StatusCode getResponse(
            ContentGatewayClient        contentGatewayClient,
            SyncRequestId               syncRequestId,
            RealtimeResponseParameters  responseParameters,
            long                        timeoutPeriod)
    {
        // Stays null only if the wait below returns no message.
        HeapMessage responseMessage = null;

        try
        {
            responseMessage = syncRequestId.getResponse(timeoutPeriod);
        }
        catch (MiddlewareException e)
        {
            // A failure while waiting becomes the returned status instead of an exception.
            return e.getStatusCode();
        }

        // No message within timeoutPeriod is reported as a timeout, and responseParameters is left
        // unchanged.
        if (responseMessage == null)
            return StatusCode.STATUS_CODE_TIMEOUT;

        // Only a valid response is deserialized. An invalid one returns its own status code below.
        if (ContentGatewayClient.isValidResponse(responseMessage))
        {
            StatusCode statusCode = deserialize(contentGatewayClient, responseMessage, responseParameters);

            // A deserialization failure wins over the status carried by the message.
            if (statusCode != StatusCode.STATUS_CODE_SUCCESS)
                return statusCode;
        }

        // After successful deserialization this is the message's own status, which may still be a
        // non-success code.
        return responseMessage.getStatusCode();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Deserializes given response message into specified container.
     *
     * @param contentGatewayClient  instance of ContentGatewayClient class that should be used to deserialize
     *                              response into response parameters.
     * @param responseMessage       instance of HeapMessage that should be deserialized into response
     *                              parameters.
     * @param responseParameters    instance of container that will hold any message attributes and information
     *                              presented in response message.
     */
    public StatusCode deserialize(
            ContentGatewayClient        contentGatewayClient,
            HeapMessage                 responseMessage,
            RealtimeResponseParameters  responseParameters)
    {
        // Repeated here because deserialize is public and can be called directly on a message.
        if (!ContentGatewayClient.isValidResponse(responseMessage))
            return responseMessage.getStatusCode();

        // A response of another message type is refused before responseParameters is written.
        if (responseMessage.getMessageType() != messageType)
            return StatusCode.STATUS_CODE_UNRECOGNIZED;

        return contentGatewayClient.deserializeRealtimeResponse(responseMessage, responseParameters, true);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Returns message type that is used by this content request helper.
     */
    public char getMessageType()
    {
        return messageType;
    }
}
