/*
 * Represents a history bar, adding open interest to the BarFieldsSet values and reading two wire
 * layouts chosen by message version. deserialize resets all fields, then for versions below 4 uses
 * backCompatibleDeserialize: a flag byte followed by a date, four prices and optional totals. From
 * version 4 it uses the shared internalDeserialize, followed by a trailing byte that flags open
 * interest and gives a count of extra bytes to skip. toString appends open interest to the shared
 * bar text.
 */
package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.Date;
import com.ralnotro.middleware.fieldtypes.Rational;
import com.ralnotro.middleware.fieldtypes.UInt;

/**
 * Represents History Bar fields
 * 
 * 
 */
public class HistoryBar extends BarFieldsSet
{
    /**
     * Flag bits of the leading byte in the pre-version-4 layout; each set bit means the matching
     * optional value follows, in the order of these constants.
     */
    private static final int HISTORY_BAR_TOTAL_PRICE = 0x1 << 2;
    private static final int HISTORY_BAR_TOTAL_VALUE = 0x1 << 3;
    private static final int HISTORY_BAR_TOTAL_VOLUME = 0x1 << 4;
    private static final int HISTORY_BAR_OPEN_INTEREST = 0x1 << 5;
    private static final int HISTORY_BAR_TRADE_COUNT = 0x1 << 6;
    /**
     * Trailing byte of the version 4 layout: the top bit flags open interest and the low seven
     * bits count extra bytes to skip. For example, 0x83 means open interest is present with 3
     * bytes skipped after it, and 0x05 means no open interest with 5 bytes skipped.
     */
    private static final short HAS_OPEN_INTEREST_BIT = (short) (0x1 << 7);
    private static final short EXTRA_LENGTH_BITS = (short) 0x7F;

    private UInt openInterest;
    
    public HistoryBar()
    {
        try
        {
            this.openInterest = new UInt(0L);
        }
        catch (MiddlewareException e)
        {
            e.printStackTrace();
        }
    }

    public FieldsSetType getType()
    {
        return FieldsSetType.FIELD_SET_TYPE_HISTORY_BAR;
    }

    /**
     * @return the openInterest
     */
    public UInt getOpenInterest()
    {
        return openInterest;
    }

    public void reset()
    {
        super.reset();
        
        try
        {
            openInterest.set(0L);
        }
        catch (MiddlewareException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Deserializes the bar from the byte buffer of a MessageValidator object
     *
     * @param validator Message validator object wrapping the byte array holding the message content
     * 
     * @exception MiddlewareException 
     * 
     */
    public void deserialize(MessageValidator validator) throws MiddlewareException
    {
        // Reset first so values absent from this message read as zero or default rather than as
        // those of the previous bar.
        reset();
        
        // messages older than version 4 use the old serialization
        if (validator.getMessageVersion() < 4)
        {
            backCompatibleDeserialize(validator);
        }
        else
        {
            internalDeserialize(validator);
            
            //read openInterest
            short flagAndExtraLength = validator.validateUnsignedBinaryIntegralByte();
            if((flagAndExtraLength & HAS_OPEN_INTEREST_BIT)!=0)
            {
                openInterest.deserializeLengthAndBody(validator, 8L);
            }
            // Masking after the open-interest test leaves only the extra length, 0 to 127.
            flagAndExtraLength &= EXTRA_LENGTH_BITS;

            if(flagAndExtraLength > 0)
            {
                // Skipping these bytes moves the validator past data this code does not read, so
                // the next item starts at the correct offset.
                validator.validateBytes(flagAndExtraLength);
            }
        }
    }
    
    /**
     * Old layout: flag byte, date, and the four prices always, then total price, total value,
     * total volume, open interest and trade count, each only when its flag bit is set. For
     * example, flags 0x14 sets bits 2 and 4, so total price and total volume are read and the
     * other three are set to 0.
     */
    protected void backCompatibleDeserialize(MessageValidator validator) throws MiddlewareException
    {
        short flags = validator.validateUnsignedBinaryIntegralByte();
        
        Date date = new Date();
        date.deserialize(validator, Date.getMaxSerializedBodyLength());
        setDate(date);
        
        open.deserialize(validator, Rational.getMaxSerializedLength(8));
        high.deserialize(validator, Rational.getMaxSerializedLength(8));
        low.deserialize(validator, Rational.getMaxSerializedLength(8));
        close.deserialize(validator, Rational.getMaxSerializedLength(8));
        
        if (0 != (flags & HISTORY_BAR_TOTAL_PRICE))
        {
            totalPrice.deserialize(validator, Rational.getMaxSerializedLength(8));
        }
        else
        {
            totalPrice.set(0L);
        }
        
        if (0 != (flags & HISTORY_BAR_TOTAL_VALUE))
        {
            totalValue.deserialize(validator, Rational.getMaxSerializedLength(8));
        }
        else
        {
            totalValue.set(0L);
        }
        
        if (0 != (flags & HISTORY_BAR_TOTAL_VOLUME))
        {
            // Volume is sent as a Rational in this layout; only its numerator at DENOMINATOR_WHOLE
            // is kept as the integer volume.
            Rational vol = new Rational();
            vol.deserialize(validator, Rational.getMaxSerializedLength(8));
            totalVolume.set(vol.getNumerator(Rational.Denominator.DENOMINATOR_WHOLE));
        }
        else
        {
            totalVolume.set(0L);
        }
        
        if (0 != (flags & HISTORY_BAR_OPEN_INTEREST))
        {
            openInterest.set(validator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE));
        }
        else
        {
            openInterest.set(0L);
        }
        
        if (0 != (flags & HISTORY_BAR_TRADE_COUNT))
        {
            tickCount.set(validator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE));
        }
        else
        {
            tickCount.set(0L);
        }
    }
    
    public String toString()
    {
        return toString(",");
    }

    /**
     * Adds open interest as the tenth value, after the nine from internalToString.
     */
    public String toString(String delimiter)
    {
        StringBuilder barString = new StringBuilder();
        barString.append(internalToString(delimiter));
        barString.append(delimiter);
        barString.append(openInterest);
        
        return barString.toString();
    }
}
