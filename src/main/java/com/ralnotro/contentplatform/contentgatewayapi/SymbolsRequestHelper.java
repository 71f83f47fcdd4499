package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.SymbolDirectoryRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.SymbolDirectoryResponseParameters;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.system.HeapMessage;
import com.ralnotro.middleware.system.RequestId;
import com.ralnotro.middleware.system.SyncRequestId;

/**
 * Helper class that is used to send get requests to fetch symbol information.
 */
public class SymbolsRequestHelper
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
    public SymbolsRequestHelper(char messageType)
    {
        // Fixed for the life of the helper. All sends use it, and deserialize accepts only
        // responses of this type.
        this.messageType = messageType;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Sends synchronous get request, waits for response and deserializes its content into the given container.
     * Uses default message type defined in this helper instance.
     *
     * @param activConnection       instance of ContentGatewayClient class to be used to send request.
     * @param requestParameters     instance of container that holds request parameters.
     * @param responseParameters    instance of container that will hold any message attributes and information
     *                              presented in response message.
     * @param timeoutPeriod         response timeout.
     */
    public StatusCode sendRequest(
        ContentGatewayClient                activConnection,
        final SymbolDirectoryRequestParameters     requestParameters,
        final SymbolDirectoryResponseParameters    responseParameters,
        long                                timeoutPeriod)
    {
        // The timeout is passed through unchanged to the client's synchronous get request.
        return activConnection.sendGetRequest(messageType, requestParameters, responseParameters, timeoutPeriod);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Sends synchronous get request, waits for response and deserializes its content into the given container.
     * Uses default message type defined in this helper instance.
     *
     * @param activConnection       instance of ContentGatewayClient class to be used to send request.
     * @param requestParameters     instance of container that holds request parameters.
     * @param responseParameters    instance of container that will hold any message attributes and information
     *                              presented in response message.
     */
    public StatusCode sendRequest(
        ContentGatewayClient                activConnection,
        final SymbolDirectoryRequestParameters     requestParameters,
        final SymbolDirectoryResponseParameters    responseParameters)
    {
        // Same as the overload above with ContentGatewayClient.DEFAULT_TIMEOUT as timeoutPeriod.
        return activConnection.sendGetRequest(messageType, requestParameters, responseParameters, ContentGatewayClient.DEFAULT_TIMEOUT);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Sends asynchronous get request and waits for response.
     *
     * @param contentGatewayClient          instance of ContentGatewayClient class that should be used to send request.
     * @param syncRequestId                 instance of SyncRequestId that will be used to hold response.
     * @param requestParameters             instance of container that holds request parameters.
     */
    public StatusCode sendRequest(
        ContentGatewayClient                contentGatewayClient,
        SyncRequestId                       syncRequestId,
        final SymbolDirectoryRequestParameters     requestParameters)
    {
        // Sends without waiting. The caller then calls getResponse with the same SyncRequestId,
        // and that call applies the timeout.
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
        ContentGatewayClient                contentGatewayClient,
        RequestId                           requestId,
        final SymbolDirectoryRequestParameters     requestParameters)
    {
        // Posts under the given RequestId and returns at once. Nothing here waits for the
        // response.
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
        ContentGatewayClient                contentGatewayClient,
        SyncRequestId                       syncRequestId,
        SymbolDirectoryResponseParameters          responseParameters,
        long                                timeoutPeriod)
    {
        // Stays null only if the wait below returns no message.
        HeapMessage responseMessage = null;

        try
        {
            responseMessage = syncRequestId.getResponse(timeoutPeriod);
        }
        catch (MiddlewareException e)
        {
            // Errors while waiting are returned as status codes, never thrown.
            return e.getStatusCode();
        }

        // A missing message after timeoutPeriod counts as a timeout, and responseParameters stays
        // unchanged.
        if (responseMessage == null)
            return StatusCode.STATUS_CODE_TIMEOUT;

        // Deserialization runs only for a valid response. Otherwise the message's status code is
        // returned.
        if (ContentGatewayClient.isValidResponse(responseMessage))
        {
            StatusCode statusCode = deserialize(contentGatewayClient, responseMessage, responseParameters);

            // A deserialization failure, such as a wrong message type, is returned in place of the
            // message status.
            if (statusCode != StatusCode.STATUS_CODE_SUCCESS)
                return statusCode;
        }

        // After successful deserialization this is the message's own status, which can still be a
        // failure code.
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
        ContentGatewayClient                contentGatewayClient,
        HeapMessage                         responseMessage,
        SymbolDirectoryResponseParameters          responseParameters)
    {
        // Checked again because deserialize is public and may be called on any message.
        if (!ContentGatewayClient.isValidResponse(responseMessage))
            return responseMessage.getStatusCode();

        // A response of any other type is rejected before responseParameters is filled.
        if (responseMessage.getMessageType() != this.messageType)
            return StatusCode.STATUS_CODE_UNRECOGNIZED;

        return contentGatewayClient.deserializeSymbolDirectoryResponse(responseMessage, responseParameters, true);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Return message type that is used by this content request.
     */
    public char getMessageType()
    {
        return messageType;
    }
}
