// Stands in for the messaging framework's MessageValidator: reads the values a MessageBuilder wrote, checking lengths and ranges.
package com.ralnotro.middleware.activbase;

import com.ralnotro.middleware.StatusCode;

import java.nio.charset.StandardCharsets;

public class MessageValidator extends MessageHandler
{
    private byte[] data = new byte[0];
    private int length;
    private int position;

    public MessageValidator()
    {
    }

    public MessageValidator(byte[] data, int length)
    {
        this(data, length, CURRENT_MESSAGE_VERSION);
    }

    public MessageValidator(byte[] data, int length, int messageVersion)
    {
        initialize(data, length, messageVersion);
    }

    public void initialize(byte[] data, int length, int messageVersion)
    {
        this.data = data;
        this.length = length;
        this.position = 0;
        this.messageVersion = messageVersion;
    }

    public void setMessageVersion(int messageVersion)
    {
        this.messageVersion = messageVersion;
    }

    public boolean isEndOfMessage()
    {
        return position == length;
    }

    private void require(int count) throws MiddlewareException
    {
        if (count < 0 || length - position < count)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "message too short");
    }

    public long validateUnsignedBinaryIntegral(int numberOfBytes, Endian endian) throws MiddlewareException
    {
        if (numberOfBytes > 8)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "integer wider than 8 bytes");
        require(numberOfBytes);
        long value = 0;
        for (int i = 0; i < numberOfBytes; ++i)
            value |= (data[position++] & 0xFFL) << (8 * i);
        return value;
    }

    private static long checkRange(long value, long minimum, long maximum) throws MiddlewareException
    {
        if (value < minimum || value > maximum)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER, "value " + value + " out of range");
        return value;
    }

    public short validateUnsignedBinaryIntegralByte() throws MiddlewareException
    {
        return (short) validateUnsignedBinaryIntegral(1, Endian.ENDIAN_LITTLE);
    }

    public short validateUnsignedBinaryIntegralByte(long minimum, long maximum) throws MiddlewareException
    {
        return (short) checkRange(validateUnsignedBinaryIntegralByte(), minimum, maximum);
    }

    public char validateUnsignedBinaryIntegralShort(Endian endian) throws MiddlewareException
    {
        return (char) validateUnsignedBinaryIntegral(2, endian);
    }

    public int validateUnsignedBinaryIntegralShort(long minimum, long maximum, Endian endian) throws MiddlewareException
    {
        return (int) checkRange(validateUnsignedBinaryIntegralShort(endian), minimum, maximum);
    }

    public long validateUnsignedBinaryIntegralInt(Endian endian) throws MiddlewareException
    {
        return validateUnsignedBinaryIntegral(4, endian);
    }

    public long validateUnsignedBinaryIntegralInt(long minimum, long maximum, Endian endian) throws MiddlewareException
    {
        return checkRange(validateUnsignedBinaryIntegralInt(endian), minimum, maximum);
    }

    public boolean validateBoolean() throws MiddlewareException
    {
        return validateUnsignedBinaryIntegralByte(0, 1) == 1;
    }

    public String validateString() throws MiddlewareException
    {
        int count = validateUnsignedBinaryIntegralShort(Endian.ENDIAN_LITTLE);
        require(count);
        String value = new String(data, position, count, StandardCharsets.UTF_8);
        position += count;
        return value;
    }

    /** Reads a string into the caller's buffer, replacing what it held. */
    public void validateString(StringBuilder value) throws MiddlewareException
    {
        value.setLength(0);
        value.append(validateString());
    }

    /** Skips count bytes. */
    public void validateBytes(int count) throws MiddlewareException
    {
        require(count);
        position += count;
    }

    public void validateBytesCopy(int count, byte[] destination, int destinationOffset) throws MiddlewareException
    {
        require(count);
        System.arraycopy(data, position, destination, destinationOffset, count);
        position += count;
    }

    public byte validateByteCopy() throws MiddlewareException
    {
        require(1);
        return data[position++];
    }
}
