// Stands in for the messaging framework's RequestId: names a request and where its replies go (end point, port).
package com.ralnotro.middleware.system;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.concurrent.atomic.AtomicLong;

public class RequestId
{
    private static final AtomicLong nextId = new AtomicLong(1);

    private long id;
    private int endPointId;
    private int portId;
    private byte attributes;

    public RequestId()
    {
        id = nextId.getAndIncrement();
    }

    /** A request id that asks for no reply: the messages that carry it are unsolicited. */
    public static RequestId generateEmptyRequestId()
    {
        RequestId requestId = new RequestId();
        requestId.id = 0;
        return requestId;
    }

    public boolean isEmpty()
    {
        return id == 0;
    }

    public long getId()
    {
        return id;
    }

    public void shallowCopy(RequestId other)
    {
        id = other.id;
        endPointId = other.endPointId;
        portId = other.portId;
        attributes = other.attributes;
    }

    public int getEndPointAddress()
    {
        return endPointId;
    }

    public void setEndPointAddress(int endPointId)
    {
        this.endPointId = endPointId;
    }

    public int getPortId()
    {
        return portId;
    }

    public void setPortId(int portId)
    {
        this.portId = portId;
    }

    public byte getAttributes()
    {
        return attributes;
    }

    public void setAttributes(byte attributes)
    {
        this.attributes = attributes;
    }

    /** The id, the end point, the port and the attributes. */
    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException
    {
        messageBuilder.appendULong(id, MessageHandler.Endian.ENDIAN_LITTLE);
        messageBuilder.appendUInt(endPointId, MessageHandler.Endian.ENDIAN_LITTLE);
        messageBuilder.appendUInt(portId, MessageHandler.Endian.ENDIAN_LITTLE);
        messageBuilder.appendByte(attributes);
    }

    public void deserialize(MessageValidator messageValidator) throws MiddlewareException
    {
        id = messageValidator.validateUnsignedBinaryIntegral(8, MessageHandler.Endian.ENDIAN_LITTLE);
        endPointId = (int) messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE);
        portId = (int) messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE);
        attributes = messageValidator.validateByteCopy();
    }
}
