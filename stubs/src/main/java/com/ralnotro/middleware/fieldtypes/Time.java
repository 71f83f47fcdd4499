// Stands in for the messaging framework's Time: a time of day to the millisecond that may be unset.
package com.ralnotro.middleware.fieldtypes;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * On the wire: a length byte n (0 = unset, 3 or 5), then hour u8, minute u8, second u8 and, when n is 5,
 * milliseconds u16 little-endian.
 */
public class Time implements IFieldType
{
    private static final int BODY_LENGTH = 3;
    private static final int BODY_LENGTH_WITH_MILLISECONDS = 5;

    private int hour;
    private int minute;
    private int second;
    private int millisecond;
    private boolean isInitialized;

    public Time()
    {
    }

    /** Throws STATUS_CODE_INVALID_PARAMETER for a value out of range. */
    void set(int hour, int minute, int second, int millisecond) throws MiddlewareException
    {
        if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59 || millisecond < 0 || millisecond > 999)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER,
                "invalid time " + hour + ":" + minute + ":" + second + "." + millisecond);
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.millisecond = millisecond;
        isInitialized = true;
    }

    void assign(Time other)
    {
        hour = other.hour;
        minute = other.minute;
        second = other.second;
        millisecond = other.millisecond;
        isInitialized = other.isInitialized;
    }

    void reset()
    {
        hour = 0;
        minute = 0;
        second = 0;
        millisecond = 0;
        isInitialized = false;
    }

    public boolean isInitialized()
    {
        return isInitialized;
    }

    public static int getMaxSerializedBodyLength(boolean hasMilliseconds)
    {
        return hasMilliseconds ? BODY_LENGTH_WITH_MILLISECONDS : BODY_LENGTH;
    }

    /** The body length serializeBody writes: with milliseconds only if allowed and non-zero. */
    int getBodyLength(boolean allowMilliseconds)
    {
        return (allowMilliseconds && millisecond != 0) ? BODY_LENGTH_WITH_MILLISECONDS : BODY_LENGTH;
    }

    void serializeBody(MessageBuilder messageBuilder, int length) throws MiddlewareException
    {
        messageBuilder.appendUByte((short) hour);
        messageBuilder.appendUByte((short) minute);
        messageBuilder.appendUByte((short) second);
        if (length == BODY_LENGTH_WITH_MILLISECONDS)
            messageBuilder.appendUShort((char) millisecond, MessageHandler.Endian.ENDIAN_LITTLE);
    }

    public void deserialize(MessageValidator messageValidator, int maxLength) throws MiddlewareException
    {
        int length = messageValidator.validateUnsignedBinaryIntegralByte();
        if (length > maxLength)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "Time longer than " + maxLength);
        if (length == 0)
            reset();
        else
            deserializeBody(messageValidator, length);
    }

    void deserializeBody(MessageValidator messageValidator, int length) throws MiddlewareException
    {
        if (length != BODY_LENGTH && length != BODY_LENGTH_WITH_MILLISECONDS)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "Time body of " + length + " bytes");
        int hour = messageValidator.validateUnsignedBinaryIntegralByte();
        int minute = messageValidator.validateUnsignedBinaryIntegralByte();
        int second = messageValidator.validateUnsignedBinaryIntegralByte();
        int millisecond = (length == BODY_LENGTH_WITH_MILLISECONDS)
            ? messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE) : 0;
        set(hour, minute, second, millisecond);
    }

    /** "hh:mm:ss", with ".mmm" when the milliseconds are not zero; empty when unset. */
    @Override
    public String toString()
    {
        if (!isInitialized)
            return "";
        String text = String.format("%02d:%02d:%02d", hour, minute, second);
        return millisecond == 0 ? text : text + String.format(".%03d", millisecond);
    }
}
