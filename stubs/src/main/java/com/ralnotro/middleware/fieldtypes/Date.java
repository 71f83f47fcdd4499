// Stands in for the messaging framework's Date: a calendar date (year, month 1..12, day 1..31) that may be unset.
package com.ralnotro.middleware.fieldtypes;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.time.LocalDate;
import java.time.YearMonth;

/** On the wire: a length byte n (0 = unset, else 4), then year u16 little-endian, month u8, day u8. */
public class Date implements IFieldType
{
    /** A number of days to move a date by; negative moves it back. */
    public static class Days
    {
        private final int count;

        public Days(int count)
        {
            this.count = count;
        }
    }

    private static final int BODY_LENGTH = 4;

    private int year;
    private int month;
    private int day;
    private boolean isInitialized;

    public Date()
    {
    }

    public Date(Date other)
    {
        assign(other);
    }

    /** Today in the local time zone. */
    public static Date createLocalDate()
    {
        LocalDate today = LocalDate.now();
        Date date = new Date();
        date.year = today.getYear();
        date.month = today.getMonthValue();
        date.day = today.getDayOfMonth();
        date.isInitialized = true;
        return date;
    }

    /** Throws STATUS_CODE_INVALID_PARAMETER unless year is 0..65535 and month and day name a real date. */
    public void set(int year, int month, int day) throws MiddlewareException
    {
        if (year < 0 || year > 0xFFFF || month < 1 || month > 12 || day < 1 || day > YearMonth.of(year, month).lengthOfMonth())
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER, "invalid date " + year + "-" + month + "-" + day);
        this.year = year;
        this.month = month;
        this.day = day;
        isInitialized = true;
    }

    public void assign(Date other)
    {
        year = other.year;
        month = other.month;
        day = other.day;
        isInitialized = other.isInitialized;
    }

    /** Moves the date by the given number of days; an unset date is STATUS_CODE_WRONG_STATE. */
    public void add(Days days) throws MiddlewareException
    {
        if (!isInitialized)
            throw new MiddlewareException(StatusCode.STATUS_CODE_WRONG_STATE, "date not set");
        LocalDate moved = LocalDate.of(year, month, day).plusDays(days.count);
        set(moved.getYear(), moved.getMonthValue(), moved.getDayOfMonth());
    }

    public int getYear()
    {
        return year;
    }

    public int getMonth()
    {
        return month;
    }

    public int getDay()
    {
        return day;
    }

    public boolean isInitialized()
    {
        return isInitialized;
    }

    void reset()
    {
        year = 0;
        month = 0;
        day = 0;
        isInitialized = false;
    }

    public static int getMaxSerializedBodyLength()
    {
        return BODY_LENGTH;
    }

    public void serializeLengthAndBody(MessageBuilder messageBuilder) throws MiddlewareException
    {
        if (!isInitialized)
        {
            messageBuilder.appendUByte((short) 0);
            return;
        }
        messageBuilder.appendUByte((short) BODY_LENGTH);
        serializeBody(messageBuilder);
    }

    void serializeBody(MessageBuilder messageBuilder) throws MiddlewareException
    {
        messageBuilder.appendUShort((char) year, MessageHandler.Endian.ENDIAN_LITTLE);
        messageBuilder.appendUByte((short) month);
        messageBuilder.appendUByte((short) day);
    }

    public void deserialize(MessageValidator messageValidator, int maxLength) throws MiddlewareException
    {
        int length = messageValidator.validateUnsignedBinaryIntegralByte();
        if (length > maxLength)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "Date longer than " + maxLength);
        if (length == 0)
            reset();
        else if (length == BODY_LENGTH)
            deserializeBody(messageValidator);
        else
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "Date body of " + length + " bytes");
    }

    void deserializeBody(MessageValidator messageValidator) throws MiddlewareException
    {
        int year = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        int month = messageValidator.validateUnsignedBinaryIntegralByte();
        set(year, month, messageValidator.validateUnsignedBinaryIntegralByte());
    }

    /** "yyyy-mm-dd"; empty when unset. */
    @Override
    public String toString()
    {
        return isInitialized ? String.format("%04d-%02d-%02d", year, month, day) : "";
    }
}
