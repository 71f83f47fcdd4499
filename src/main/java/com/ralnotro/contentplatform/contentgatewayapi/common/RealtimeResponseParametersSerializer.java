package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * The wire layout is the response block list (ResponseBlockListSerializer), then the
 * subscription cookie as a 32-bit little-endian value.
 */
public class RealtimeResponseParametersSerializer {

    /**
     * Deserializes RealtimeResponseParameters from a MessageValidator.
     * 
     * @param messageValidator
     *            A message validator.
     * @param responseParameters
     *            The object to hold the data.
     * @param clearResponseBlockList
     *            Whether to clear the response block list first.
     * @throws MiddlewareException
     *             if an error occurred during validation.
     */
    public static void deserialize(MessageValidator messageValidator,
            RealtimeResponseParameters responseParameters, boolean clearResponseBlockList)
            throws MiddlewareException {
        ResponseBlockListSerializer.deserialize(messageValidator, responseParameters.responseBlockList, clearResponseBlockList);
        responseParameters.subscriptionCookie = messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE);
    }
}
