// Stands in for the part the messaging framework's TextString and BinaryString share: up to 255 bytes, written as a length byte then the bytes.
package com.ralnotro.middleware.fieldtypes;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.Arrays;

/** On the wire: a length byte n (0 = unset or empty), then the n bytes. Unset and empty are the same. */
abstract class ByteString implements IFieldType
{
    private static final int MAX_LENGTH = 0xFF;

    protected byte[] data = new byte[0];

    public void reset()
    {
        data = new byte[0];
    }

    /** Copies length bytes from data, starting at offset. */
    public void set(byte[] data, int offset, int length)
    {
        this.data = Arrays.copyOfRange(data, offset, offset + length);
    }

    public int getSize()
    {
        return data.length;
    }

    public boolean isInitialized()
    {
        return data.length > 0;
    }

    /** Throws STATUS_CODE_INVALID_LENGTH for more than 255 bytes. */
    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException
    {
        if (data.length > MAX_LENGTH)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, getClass().getSimpleName() + " longer than " + MAX_LENGTH);
        messageBuilder.appendUByte((short) data.length);
        messageBuilder.appendBytes(data, 0, data.length);
    }

    public void deserialize(MessageValidator messageValidator, int maxLength) throws MiddlewareException
    {
        int length = messageValidator.validateUnsignedBinaryIntegralByte();
        if (length > maxLength)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, getClass().getSimpleName() + " longer than " + maxLength);
        byte[] body = new byte[length];
        messageValidator.validateBytesCopy(length, body, 0);
        data = body;
    }
}
