// Stands in for the messaging framework's RouterResponseSyn: what the router adds after the answer to an OpenServiceRequest: the connection's address.
package com.ralnotro.middleware.service;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

public class RouterResponseSyn
{
    public int circuitEndPointId;
    public int circuitPortId;

    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException
    {
        messageBuilder.appendUInt(circuitEndPointId, MessageHandler.Endian.ENDIAN_LITTLE);
        messageBuilder.appendUInt(circuitPortId, MessageHandler.Endian.ENDIAN_LITTLE);
    }

    public void deserialize(MessageValidator messageValidator) throws MiddlewareException
    {
        circuitEndPointId = (int) messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE);
        circuitPortId = (int) messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE);
    }
}
