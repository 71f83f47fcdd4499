// Stands in for the messaging framework's MessageBuilder: appends little-endian binary values to a growing buffer.
package com.ralnotro.middleware.activbase;

import com.ralnotro.middleware.StatusCode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class MessageBuilder extends MessageHandler
{
    private byte[] buffer;
    private int length;
    private final boolean isGrowable;

    public MessageBuilder()
    {
        this(64, true, CURRENT_MESSAGE_VERSION);
    }

    public MessageBuilder(int initialSize, boolean isGrowable, int messageVersion)
    {
        this.buffer = new byte[Math.max(initialSize, 16)];
        this.isGrowable = isGrowable;
        this.messageVersion = messageVersion;
    }

    public byte[] getMessage()
    {
        return buffer;
    }

    public int getLength()
    {
        return length;
    }

    public void reset()
    {
        length = 0;
    }

    public void appendUByte(short value) throws MiddlewareException
    {
        appendUnsigned(value, 1);
    }

    public void appendByte(byte value) throws MiddlewareException
    {
        appendUnsigned(value, 1);
    }

    public void appendBoolean(boolean value) throws MiddlewareException
    {
        appendUnsigned(value ? 1 : 0, 1);
    }

    public void appendUShort(char value, Endian endian) throws MiddlewareException
    {
        appendUnsigned(value, 2);
    }

    public void appendInt(int value, Endian endian) throws MiddlewareException
    {
        appendUnsigned(value, 4);
    }

    public void appendUInt(long value, Endian endian) throws MiddlewareException
    {
        appendUnsigned(value, 4);
    }

    public void appendULong(long value, Endian endian) throws MiddlewareException
    {
        appendUnsigned(value, 8);
    }

    /** Appends the low numberOfBytes bytes of value, least significant first. */
    public void appendUnsigned(long value, int numberOfBytes) throws MiddlewareException
    {
        ensureCapacity(numberOfBytes);
        for (int i = 0; i < numberOfBytes; ++i)
            buffer[length++] = (byte) (value >>> (8 * i));
    }

    /** A string is its UTF-8 byte count as an unsigned short, then the bytes. */
    public void appendString(String value) throws MiddlewareException
    {
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0xFFFF)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "string too long");
        appendUnsigned(bytes.length, 2);
        appendBytes(bytes, 0, bytes.length);
    }

    public void appendBytes(byte[] data, int offset, int count) throws MiddlewareException
    {
        ensureCapacity(count);
        System.arraycopy(data, offset, buffer, length, count);
        length += count;
    }

    private void ensureCapacity(int count) throws MiddlewareException
    {
        if (length + count <= buffer.length)
            return;
        if (!isGrowable)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "message buffer full");
        buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, length + count));
    }
}
