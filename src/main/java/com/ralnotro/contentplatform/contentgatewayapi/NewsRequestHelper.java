package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.NewsRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.NewsResponseParameters;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.system.HeapMessage;
import com.ralnotro.middleware.system.RequestId;
import com.ralnotro.middleware.system.SyncRequestId;

/**
 * Helper class that is used to send get requests for news headlines and news story.
 */
public class NewsRequestHelper
{
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Message type that is used for this content request.
     */
    private char messageType;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Constructor.
     *
     * @param messageType        message type that is used for this content request.
     */
    public NewsRequestHelper(char messageType)
    {
        // Fixed for the life of the helper. Every request sends this type, and deserialize rejects
        // responses of any other type.
        this.messageType = messageType;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Sends synchronous get request, waits for response and deserializes its content into the given container.
     * Uses default message type defined by this helper instance.
     *
     * @param activConnection       instance of ContentGatewayClient class to be used to send request.
     * @param requestParameters     instance of container that holds request parameters.
     * @param responseParameters    instance of container that will hold any message attributes and information
     *                              presented in response message.
     * @param timeoutPeriod         response timeout.
     */
    public StatusCode sendRequest(
        ContentGatewayClient            activConnection,
        final NewsRequestParameters     requestParameters,
        final NewsResponseParameters    responseParameters,
        long                            timeoutPeriod)
    {
        // The timeout is passed through unchanged to the client's synchronous get request.
        return activConnection.sendGetRequest(messageType, requestParameters, responseParameters, timeoutPeriod);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Sends synchronous get request, waits for response and deserializes its content into the given container.
     * Uses default message type defined by this helper instance.
     *
     * @param activConnection       instance of ContentGatewayClient class to be used to send request.
     * @param requestParameters     instance of container that holds request parameters.
     * @param responseParameters    instance of container that will hold any message attributes and information
     *                              presented in response message.
     */
    public StatusCode sendRequest(
        ContentGatewayClient            activConnection,
        final NewsRequestParameters     requestParameters,
        final NewsResponseParameters    responseParameters)
    {
        // Same as the overload above with ContentGatewayClient.DEFAULT_TIMEOUT as timeoutPeriod.
        // Use the other overload for any other wait.
        return activConnection.sendGetRequest(
            messageType,
            requestParameters,
            responseParameters,
            ContentGatewayClient.DEFAULT_TIMEOUT);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Sends asynchronous get request and waits for response.
     *
     * @param contentGatewayClient          instance of ContentGatewayClient class that should be used to send
     *                                      request.
     * @param syncRequestId                 instance of SyncRequestId that will be used to hold response.
     * @param requestParameters             instance of container that holds request parameters.
     */
    public StatusCode sendRequest(
        ContentGatewayClient            contentGatewayClient,
        SyncRequestId                   syncRequestId,
        final NewsRequestParameters     requestParameters)
    {
        // Only sends. The response is collected later by calling getResponse with the same
        // SyncRequestId, which is where the timeout is applied.
        return contentGatewayClient.sendGetRequest(
            messageType,
            syncRequestId,
            requestParameters);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Sends post get request.
     *
     * @param contentGatewayClient      instance of ContentGatewayClient class that should be used to send request.
     * @param requestParameters         instance of container that holds request parameters.
     */
    public StatusCode postRequest(
        ContentGatewayClient            contentGatewayClient,
        RequestId                       requestId,
        final NewsRequestParameters     requestParameters)
    {
        // Posts the request under the given RequestId and returns without waiting. The response is
        // not handled by this helper unless it is passed to deserialize.
        return contentGatewayClient.postGetRequest(
            messageType,
            requestId,
            requestParameters);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Waits for response message and deserializes its content into the given container.
     *
     * @param contentGatewayClient  instance of ContentGatewayClient class that should be used to receive
     *                              request.
     * @param syncRequestId         instance of SyncRequestId that will be used to hold response.
     * @param responseParameters    instance of container that will hold any message attributes and information
     *                              presented in the response message.
     * @param timeoutPeriod         response timeout.
     */
    public StatusCode getResponse(
        ContentGatewayClient            contentGatewayClient,
        SyncRequestId                   syncRequestId,
        NewsResponseParameters          responseParameters,
        long                            timeoutPeriod)
    {
        // Stays null only if the wait below returns no message.
        HeapMessage responseMessage = null;

        try
        {
            responseMessage = syncRequestId.getResponse(timeoutPeriod);
        }
        catch (MiddlewareException e)
        {
            // A failure while waiting is returned as its status code rather than thrown, so
            // callers check a single return value.
            return e.getStatusCode();
        }

        // No message within timeoutPeriod is reported as a timeout, and responseParameters is left
        // untouched.
        if (responseMessage == null)
            return StatusCode.STATUS_CODE_TIMEOUT;

        // Only a valid response is deserialized. An invalid one falls through and its own status
        // code is returned.
        if (ContentGatewayClient.isValidResponse(responseMessage))
        {
            StatusCode statusCode = deserialize(contentGatewayClient, responseMessage, responseParameters);
            
            // A deserialization failure, such as a message type mismatch, takes precedence over
            // the status carried by the message.
            if (statusCode != StatusCode.STATUS_CODE_SUCCESS)
                return statusCode;
        }
            
        // After successful deserialization this is the message's own status code, which need not
        // be success.
        return responseMessage.getStatusCode();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Deserializes given response message into the given container.
     *
     * @param contentGatewayClient  instance of ContentGatewayClient class that should be used to receive
     *                              request.
     * @param responseMessage       instance of HeapMessage containing response.
     * @param responseParameters    instance of container that will hold any message attributes and information
     *                              presented in the response message.
     */
    public StatusCode deserialize(
        ContentGatewayClient            contentGatewayClient,
        HeapMessage                     responseMessage,
        NewsResponseParameters          responseParameters)
    {
        // Checked again because deserialize is public and may be given a message that never went
        // through getResponse.
        if (!ContentGatewayClient.isValidResponse(responseMessage))
            return responseMessage.getStatusCode();

        // A response of another type is rejected before responseParameters is written.
        if (responseMessage.getMessageType() != messageType)
            return StatusCode.STATUS_CODE_UNRECOGNIZED;

        return contentGatewayClient.deserializeNewsResponse(responseMessage, responseParameters, true);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * return message type that is used by this content request.
     */
    public char getMessageType()
    {
        return messageType;
    }
}
