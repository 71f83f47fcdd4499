// Stands in for the messaging framework's TextString: a short text of single-byte (ISO-8859-1) characters.
package com.ralnotro.middleware.fieldtypes;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** On the wire: a length byte n (0 = unset or empty), then n ISO-8859-1 bytes. Unset and empty are the same. */
public class TextString implements IFieldType
{
    private static final int MAX_LENGTH = 0xFF;

    private byte[] data = new byte[0];

    public TextString()
    {
    }

    public void reset()
    {
        data = new byte[0];
    }

    /** Copies length bytes from data, starting at offset. */
    public void set(byte[] data, int offset, int length)
    {
        this.data = Arrays.copyOfRange(data, offset, offset + length);
    }

    /** Takes a body already read from a message: the same as set. */
    public void deserializeBody(byte[] data, int offset, int length)
    {
        set(data, offset, length);
    }

    public int getSize()
    {
        return data.length;
    }

    public byte byteAt(int index)
    {
        return data[index];
    }

    public boolean isInitialized()
    {
        return data.length > 0;
    }

    /** Throws STATUS_CODE_INVALID_LENGTH for more than 255 bytes. */
    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException
    {
        if (data.length > MAX_LENGTH)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "TextString longer than " + MAX_LENGTH);
        messageBuilder.appendUByte((short) data.length);
        messageBuilder.appendBytes(data, 0, data.length);
    }

    public void deserialize(MessageValidator messageValidator, int maxLength) throws MiddlewareException
    {
        int length = messageValidator.validateUnsignedBinaryIntegralByte();
        if (length > maxLength)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "TextString longer than " + maxLength);
        byte[] body = new byte[length];
        messageValidator.validateBytesCopy(length, body, 0);
        data = body;
    }

    @Override
    public String toString()
    {
        return new String(data, StandardCharsets.ISO_8859_1);
    }
}
