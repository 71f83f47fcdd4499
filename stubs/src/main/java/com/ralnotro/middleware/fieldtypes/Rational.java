// Stands in for the messaging framework's Rational: a fixed-point price, numerator over a power-of-ten denominator.
package com.ralnotro.middleware.fieldtypes;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.math.BigDecimal;

/**
 * On the wire: a length byte n (0 = unset), the denominator's ordinal in one byte, then the numerator as a signed
 * little-endian value in the remaining n - 1 bytes, the fewest that hold it (at least 1).
 */
public class Rational implements IFieldType
{
    /** The denominator is 10 to the power of the ordinal: whole units, then 1 to 9 decimal places. */
    public enum Denominator
    {
        DENOMINATOR_WHOLE,
        DENOMINATOR_1DP,
        DENOMINATOR_2DP,
        DENOMINATOR_3DP,
        DENOMINATOR_4DP,
        DENOMINATOR_5DP,
        DENOMINATOR_6DP,
        DENOMINATOR_7DP,
        DENOMINATOR_8DP,
        DENOMINATOR_9DP
    }

    private static final Denominator[] denominators = Denominator.values();

    private long numerator;
    private Denominator denominator = Denominator.DENOMINATOR_WHOLE;
    private boolean isInitialized;

    public Rational()
    {
    }

    /** A whole number. */
    public Rational(long value)
    {
        set(value);
    }

    /** A whole number. */
    public void set(long value)
    {
        set(value, Denominator.DENOMINATOR_WHOLE);
    }

    public void set(long numerator, Denominator denominator)
    {
        this.numerator = numerator;
        this.denominator = denominator;
        isInitialized = true;
    }

    public void reset()
    {
        numerator = 0;
        denominator = Denominator.DENOMINATOR_WHOLE;
        isInitialized = false;
    }

    public boolean isInitialized()
    {
        return isInitialized;
    }

    public long getNumerator()
    {
        return numerator;
    }

    public Denominator getDenominator()
    {
        return denominator;
    }

    /** The numerator this value has over the given denominator; a coarser one rounds toward zero. */
    public long getNumerator(Denominator denominator)
    {
        long result = numerator;
        for (int shift = denominator.ordinal() - this.denominator.ordinal(); shift > 0; --shift)
            result *= 10;
        for (int shift = denominator.ordinal() - this.denominator.ordinal(); shift < 0; ++shift)
            result /= 10;
        return result;
    }

    /** Rescales the numerator to the given denominator. */
    public void setDenominator(Denominator denominator)
    {
        numerator = getNumerator(denominator);
        this.denominator = denominator;
    }

    /** The finer of the two denominators, over which both values can be expressed. */
    public static Denominator getLowestCommonDenominator(Denominator a, Denominator b)
    {
        return a.ordinal() >= b.ordinal() ? a : b;
    }

    /** Length byte, denominator byte and a numerator of the given width. */
    public static int getMaxSerializedLength(int numeratorLength)
    {
        return 2 + numeratorLength;
    }

    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException
    {
        if (!isInitialized)
        {
            messageBuilder.appendUByte((short) 0);
            return;
        }
        int length = 1;
        while (length < 8 && ((numerator << (64 - 8 * length)) >> (64 - 8 * length)) != numerator)
            ++length;
        messageBuilder.appendUByte((short) (1 + length));
        messageBuilder.appendUByte((short) denominator.ordinal());
        messageBuilder.appendUnsigned(numerator, length);
    }

    public void deserialize(MessageValidator messageValidator, int maxLength) throws MiddlewareException
    {
        int length = messageValidator.validateUnsignedBinaryIntegralByte();
        if (length > maxLength)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "Rational longer than " + maxLength);
        if (length == 0)
        {
            reset();
            return;
        }
        int denominatorId = messageValidator.validateUnsignedBinaryIntegralByte();
        if (denominatorId >= denominators.length)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER, "unknown denominator " + denominatorId);
        int numeratorLength = length - 1;
        long value = messageValidator.validateUnsignedBinaryIntegral(numeratorLength, MessageHandler.Endian.ENDIAN_LITTLE);
        if (numeratorLength > 0 && numeratorLength < 8)
            value = (value << (64 - 8 * numeratorLength)) >> (64 - 8 * numeratorLength);
        set(value, denominators[denominatorId]);
    }

    /** The decimal value, such as "10.50" for 1050 over DENOMINATOR_2DP; empty when unset. */
    @Override
    public String toString()
    {
        return isInitialized ? BigDecimal.valueOf(numerator, denominator.ordinal()).toPlainString() : "";
    }
}
