// Stands in for the messaging framework's BinaryString: up to 255 raw bytes.
package com.ralnotro.middleware.fieldtypes;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** On the wire: a length byte n (0 = unset or empty), then the n bytes. Unset and empty are the same. */
public class BinaryString implements IFieldType
{
    private static final int MAX_LENGTH = 0xFF;

    private byte[] data = new byte[0];

    public BinaryString()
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

    /** The bytes themselves (not a copy), exactly getSize() long. */
    public byte[] getData()
    {
        return data;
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
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "BinaryString longer than " + MAX_LENGTH);
        messageBuilder.appendUByte((short) data.length);
        messageBuilder.appendBytes(data, 0, data.length);
    }

    public void deserialize(MessageValidator messageValidator, int maxLength) throws MiddlewareException
    {
        int length = messageValidator.validateUnsignedBinaryIntegralByte();
        if (length > maxLength)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "BinaryString longer than " + maxLength);
        byte[] body = new byte[length];
        messageValidator.validateBytesCopy(length, body, 0);
        data = body;
    }

    /** hex true: two upper-case hex digits per byte, such as "40A1"; false: the bytes as ISO-8859-1 characters. */
    public String toString(boolean hex)
    {
        if (!hex)
            return new String(data, StandardCharsets.ISO_8859_1);
        StringBuilder text = new StringBuilder();
        for (byte b : data)
            text.append(String.format("%02X", b & 0xFF));
        return text.toString();
    }

    /** Hex, as toString(true). */
    @Override
    public String toString()
    {
        return toString(true);
    }
}
