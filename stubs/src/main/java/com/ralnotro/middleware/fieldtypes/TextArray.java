// Stands in for the messaging framework's TextArray: a small array of single-byte (ISO-8859-1) characters.
package com.ralnotro.middleware.fieldtypes;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** On the wire (read only here): a length byte n (0 = unset or empty), then n ISO-8859-1 bytes. */
public class TextArray implements IFieldType
{
    private byte[] data = new byte[0];

    public TextArray()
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

    public boolean isInitialized()
    {
        return data.length > 0;
    }

    public void deserialize(MessageValidator messageValidator, int maxLength) throws MiddlewareException
    {
        int length = messageValidator.validateUnsignedBinaryIntegralByte();
        if (length > maxLength)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "TextArray longer than " + maxLength);
        byte[] body = new byte[length];
        messageValidator.validateBytesCopy(length, body, 0);
        data = body;
    }

    /** The characters; empty when unset. */
    @Override
    public String toString()
    {
        return new String(data, StandardCharsets.ISO_8859_1);
    }
}
