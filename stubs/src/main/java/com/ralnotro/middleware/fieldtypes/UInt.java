// Stands in for the messaging framework's UInt: an unsigned integer of up to 64 bits that may be unset.
package com.ralnotro.middleware.fieldtypes;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

/** On the wire: a length byte n (0 = unset), then the value in n little-endian bytes, the fewest that hold it (at least 1). */
public class UInt implements IFieldType
{
    private long value;
    private boolean isInitialized;

    public UInt()
    {
    }

    public UInt(long value) throws MiddlewareException
    {
        set(value);
    }

    /** The value is taken as an unsigned 64-bit pattern, which always fits, so this never throws here. */
    public void set(long value) throws MiddlewareException
    {
        this.value = value;
        isInitialized = true;
    }

    public long getValue()
    {
        return value;
    }

    public void reset()
    {
        value = 0;
        isInitialized = false;
    }

    public boolean isInitialized()
    {
        return isInitialized;
    }

    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException
    {
        if (!isInitialized)
        {
            messageBuilder.appendUByte((short) 0);
            return;
        }
        int length = 1;
        while (length < 8 && (value >>> (8 * length)) != 0)
            ++length;
        messageBuilder.appendUByte((short) length);
        messageBuilder.appendUnsigned(value, length);
    }

    public void deserialize(MessageValidator messageValidator, int maxLength) throws MiddlewareException
    {
        deserializeLengthAndBody(messageValidator, maxLength);
    }

    public void deserializeLengthAndBody(MessageValidator messageValidator, long maxLength) throws MiddlewareException
    {
        int length = messageValidator.validateUnsignedBinaryIntegralByte();
        if (length > maxLength)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "UInt longer than " + maxLength);
        if (length == 0)
            reset();
        else
            set(messageValidator.validateUnsignedBinaryIntegral(length, MessageHandler.Endian.ENDIAN_LITTLE));
    }

    @Override
    public String toString()
    {
        return isInitialized ? Long.toUnsignedString(value) : "";
    }
}
