// Stands in for the messaging framework's HeapMessage: a message with its type, status, request id, addresses and body.
package com.ralnotro.middleware.system;

import com.ralnotro.middleware.StatusCode;

import java.util.Arrays;

public class HeapMessage
{
    private byte[] message;
    private int length;
    private char messageType;
    private StatusCode statusCode = StatusCode.STATUS_CODE_SUCCESS;
    private RequestId requestId = RequestId.generateEmptyRequestId();
    private boolean isRequest;
    private int sourceEndPointId;
    private int sourcePortId;
    private int destinationEndPointId;
    private int destinationPortId;

    public HeapMessage()
    {
        this(0, false);
    }

    public HeapMessage(int capacity, boolean isRequest)
    {
        this.message = new byte[capacity];
        this.isRequest = isRequest;
    }

    public HeapMessage(byte[] data, int length, RequestId requestId, char messageType)
    {
        this(data, length, requestId, messageType, false);
    }

    /** The body is copied, so the caller may reuse data. */
    public HeapMessage(byte[] data, int length, RequestId requestId, char messageType, boolean isRequest)
    {
        this.message = Arrays.copyOf(data, length);
        this.length = length;
        this.requestId = requestId;
        this.messageType = messageType;
        this.isRequest = isRequest;
    }

    public char getMessageType()
    {
        return messageType;
    }

    public void setMessageType(char messageType)
    {
        this.messageType = messageType;
    }

    /** The body's buffer; its first getLength() bytes are in use. */
    public byte[] getMessage()
    {
        return message;
    }

    public int getLength()
    {
        return length;
    }

    public StatusCode getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(StatusCode statusCode)
    {
        this.statusCode = statusCode;
    }

    public RequestId getRequestId()
    {
        return requestId;
    }

    public void setRequestId(RequestId requestId)
    {
        this.requestId = requestId;
    }

    public boolean isRequest()
    {
        return isRequest;
    }

    public void setRequest(boolean isRequest)
    {
        this.isRequest = isRequest;
    }

    public void setSourceAddress(int endPointId, int portId)
    {
        sourceEndPointId = endPointId;
        sourcePortId = portId;
    }

    public int getSourceEndPointId()
    {
        return sourceEndPointId;
    }

    public int getSourcePortId()
    {
        return sourcePortId;
    }

    public void setDestinationAddress(int endPointId, int portId)
    {
        destinationEndPointId = endPointId;
        destinationPortId = portId;
    }

    public int getDestinationEndPointId()
    {
        return destinationEndPointId;
    }

    public int getDestinationPortId()
    {
        return destinationPortId;
    }

    /** Appends to the body, growing its buffer when needed. */
    public void append(byte[] data, int offset, int count)
    {
        if (length + count > message.length)
            message = Arrays.copyOf(message, Math.max(message.length * 2, length + count));
        System.arraycopy(data, offset, message, length, count);
        length += count;
    }

    /** Empties the message for reuse; its buffer is kept. */
    public void reset()
    {
        length = 0;
        messageType = 0;
        statusCode = StatusCode.STATUS_CODE_SUCCESS;
        requestId = RequestId.generateEmptyRequestId();
        isRequest = false;
        setSourceAddress(0, 0);
        setDestinationAddress(0, 0);
    }
}
