// Stands in for the messaging framework's DateTime: a Date and a Time together, set or unset as one.
package com.ralnotro.middleware.fieldtypes;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

/** On the wire: a length byte n (0 = unset, 7 or 9), then the Date body (4 bytes) and the Time body (3 or 5 bytes). */
public class DateTime implements IFieldType
{
    private final Date date = new Date();
    private final Time time = new Time();

    public DateTime()
    {
    }

    /** Throws STATUS_CODE_INVALID_PARAMETER for a value out of range (year 0..65535). */
    public DateTime(int year, int month, int day, int hour, int minute, int second) throws MiddlewareException
    {
        date.set(year, month, day);
        time.set(hour, minute, second, 0);
    }

    /** Copies both parts. */
    public void set(Date date, Time time)
    {
        this.date.assign(date);
        this.time.assign(time);
    }

    /** A copy of the date part. */
    public Date getDate()
    {
        return new Date(date);
    }

    /** A copy of the time part. */
    public Time getTime()
    {
        Time copy = new Time();
        copy.assign(time);
        return copy;
    }

    public boolean isInitialized()
    {
        return date.isInitialized() && time.isInitialized();
    }

    public static int getMaxSerializedBodyLength(boolean hasMilliseconds)
    {
        return Date.getMaxSerializedBodyLength() + Time.getMaxSerializedBodyLength(hasMilliseconds);
    }

    public static int getMaxSerializedLength(boolean hasMilliseconds)
    {
        return 1 + getMaxSerializedBodyLength(hasMilliseconds);
    }

    /**
     * Writes length and body in at most maxLength bytes: milliseconds go in only if non-zero and maxLength is at
     * least getMaxSerializedLength(true). An unset value is a single 0 byte.
     */
    public void serialize(MessageBuilder messageBuilder, int maxLength) throws MiddlewareException
    {
        if (!isInitialized())
        {
            messageBuilder.appendUByte((short) 0);
            return;
        }
        int timeLength = time.getBodyLength(maxLength >= getMaxSerializedLength(true));
        int length = Date.getMaxSerializedBodyLength() + timeLength;
        if (1 + length > maxLength)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "DateTime longer than " + maxLength);
        messageBuilder.appendUByte((short) length);
        date.serializeBody(messageBuilder);
        time.serializeBody(messageBuilder, timeLength);
    }

    public void deserialize(MessageValidator messageValidator, int maxLength) throws MiddlewareException
    {
        deserialize(messageValidator, (long) maxLength);
    }

    public void deserialize(MessageValidator messageValidator, long maxLength) throws MiddlewareException
    {
        int length = messageValidator.validateUnsignedBinaryIntegralByte();
        if (length > maxLength)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "DateTime longer than " + maxLength);
        if (length == 0)
        {
            date.reset();
            time.reset();
            return;
        }
        if (length != getMaxSerializedBodyLength(false) && length != getMaxSerializedBodyLength(true))
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "DateTime body of " + length + " bytes");
        date.deserializeBody(messageValidator);
        time.deserializeBody(messageValidator, length - Date.getMaxSerializedBodyLength());
    }

    /** "yyyy-mm-dd hh:mm:ss[.mmm]"; empty when unset. */
    @Override
    public String toString()
    {
        return isInitialized() ? date + " " + time : "";
    }
}
