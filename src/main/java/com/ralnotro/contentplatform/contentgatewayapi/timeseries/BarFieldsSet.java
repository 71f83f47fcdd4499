/*
 * Abstract base for bar records in time-series messages. It holds open, high, low and close
 * prices, total volume, total price, total value and tick count, on top of the date and time kept
 * by FieldsSet. internalDeserialize reads the shared bar layout from a MessageValidator, driven by
 * a presence byte, and internalToString formats the same values. Subclasses such as HistoryBar
 * call reset before internalDeserialize, because fields whose presence bits are clear are not
 * written and would otherwise keep the previous bar's values.
 */
package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.Date;
import com.ralnotro.middleware.fieldtypes.DateTime;
import com.ralnotro.middleware.fieldtypes.Rational;
import com.ralnotro.middleware.fieldtypes.UInt;

/**
 * Provides the base class for bar fields sets
 * 
 * 
 */
public abstract class BarFieldsSet extends FieldsSet
{
    /**
     * Layout of the presence byte: bit 0 flags the four OHLC prices, and bit 1 flags total price
     * and total value and also gates the tick count. Bits 2 to 4 give the volume size in bytes,
     * bits 5 and 6 the tick count size, and bit 7 is reserved.
     */
    private static final short FIELD_PRESENT_OHLC_PRESENT_BIT = (short) (0x1 << 0);
    private static final short FIELD_PRESENT_TOTAL_VALUE_PRICE_PRESENT_BIT = (short) (0x1 << 1);
    private static final short FIELD_PRESENT_VOLUME_SIZE_MASK = (short) (0x7 << 2);
    private static final short FIELD_PRESENT_COUNT_SIZE_MASK = (short) (0x3 << 5);
    private static final short FIELD_PRESENT_RESERVED_BIT = (short) (0x1 << 7);
    
    /**
     * The value objects are created once and updated in place by deserialize, set and reset, so
     * references returned by the getters see later changes.
     */
    protected Rational open;
    protected Rational high;
    protected Rational low;
    protected Rational close;
    protected UInt totalVolume;
    protected Rational totalPrice;
    protected Rational totalValue;
    protected UInt tickCount;

    protected BarFieldsSet()
    {
        try
        {
            this.open = new Rational();
            this.high = new Rational();
            this.low = new Rational();
            this.close = new Rational();
            
            this.totalVolume = new UInt(0L);
            this.totalPrice = new Rational(0L);
            this.totalValue = new Rational(0L);
            this.tickCount = new UInt(0L);
        }
        catch (MiddlewareException e)
        {
            e.printStackTrace();
        }
        
    }

    /**
     * Restores the state of a fresh instance: base date and time to the minimum, OHLC to the
     * Rational default, and totals and tick count to zero.
     */
    public void reset()
    {
        super.reset();
        
        open.reset();
        high.reset();
        low.reset();
        close.reset();
        
        try
        {
            totalVolume.set(0L);
            totalPrice.set(0L);
            totalValue.set(0L);
            tickCount.set(0L);
        }
        catch (MiddlewareException e)
        {
            e.printStackTrace();
        } 
    }
    
    /**
     * @return the open price
     */
    public Rational getOpenPrice()
    {
        return open;
    }

    /**
     * @return the high price
     */
    public Rational getHighPrice()
    {
        return high;
    }

    /**
     * @return the low price
     */
    public Rational getLowPrice()
    {
        return low;
    }

    /**
     * @return the close price
     */
    public Rational getClosePrice()
    {
        return close;
    }

    /**
     * @return the total volume
     */
    public UInt getTotalVolume()
    {
        return totalVolume;
    }

    /**
     * @return the total price
     */
    public Rational getTotalPrice()
    {
        return totalPrice;
    }

    /**
     * @return the total value
     */
    public Rational getTotalValue()
    {
        return totalValue;
    }

    /**
     * @return the tickCount
     */
    public UInt getTickCount()
    {
        return tickCount;
    }

    /**
     * Wire order is the date (or date and time), the presence byte, optional OHLC, optional
     * volume, then optional total price, total value and tick count. History bars carry only a
     * date, which setDate merges with the existing time; other types read a full DateTime.
     */
    protected void internalDeserialize(MessageValidator messageValidator) throws MiddlewareException
    {
        if (getType() == FieldsSetType.FIELD_SET_TYPE_HISTORY_BAR)
        {
            Date date = new Date();
            date.deserialize(messageValidator, Date.getMaxSerializedBodyLength());
            setDate(date);
        }
        else
        {
            this.dateTime.deserialize(messageValidator, DateTime.getMaxSerializedBodyLength(false));
        }
        
        short bitFields = messageValidator.validateUnsignedBinaryIntegralByte();
        
        // Set OHLC values
        if ((bitFields & FIELD_PRESENT_OHLC_PRESENT_BIT) != 0)
        {
            this.open.deserialize(messageValidator, Rational.getMaxSerializedLength(8));
            this.high.deserialize(messageValidator, Rational.getMaxSerializedLength(8));
            this.low.deserialize(messageValidator, Rational.getMaxSerializedLength(8));
            this.close.deserialize(messageValidator, Rational.getMaxSerializedLength(8));
        }
        
        // Example: presence byte 0x17 sets bits 0, 1, 2 and 4, so OHLC and totals are present.
        // (0x17 & 0x1C) >> 2 gives a volume size of 5, which is read as 8 bytes, and (0x17 & 0x60)
        // >> 5 is 0, so no tick count follows.
        int volSize = (bitFields & FIELD_PRESENT_VOLUME_SIZE_MASK) >> 2;
        
        if(5 == volSize)
        {
            // deal 5 bytes as 8
            volSize = 8;
        }
        
        // A size of 0 means no volume bytes are present, and the volume keeps its current value.
        if(0 != volSize)
        {
            long value = messageValidator.validateUnsignedBinaryIntegral(volSize, MessageHandler.Endian.ENDIAN_LITTLE);
            totalVolume.set(value);     
        }

        if ((bitFields & FIELD_PRESENT_TOTAL_VALUE_PRICE_PRESENT_BIT) != 0)
        {
            this.totalPrice.deserialize(messageValidator, Rational.getMaxSerializedLength(8));
            this.totalValue.deserialize(messageValidator, Rational.getMaxSerializedLength(8));
            
            // The tick count is only examined when bit 1 is set, and a size of 3 is read as 4
            // bytes. For example, presence byte 0x63 gives (0x63 & 0x60) >> 5 = 3 and a 4-byte
            // little-endian count.
            int countSize = (bitFields & FIELD_PRESENT_COUNT_SIZE_MASK) >> 5;
            if(3 == countSize)
            {
                // deal 3 bytes as 4
                countSize = 4;
            }
            
            if(0 != countSize)
            {
                long value = messageValidator.validateUnsignedBinaryIntegral(countSize, MessageHandler.Endian.ENDIAN_LITTLE);
                tickCount.set(value);     
            }
        }        

    }

    /**
     * Joins nine values with the delimiter: the date alone for history bars or the full date and
     * time otherwise, then open, high, low, close, total volume, total price, total value and tick
     * count. Subclasses append their own fields after this.
     */
    protected String internalToString(String delimiter)
    {
        StringBuilder barString = new StringBuilder();
        if (getType() == FieldsSetType.FIELD_SET_TYPE_HISTORY_BAR)
        {
            barString.append(getDate().toString());
        }
        else
        {
            barString.append(dateTime.toString());
        }

        barString.append(delimiter);
        barString.append(open);
        barString.append(delimiter);
        barString.append(high);
        barString.append(delimiter);
        barString.append(low);
        barString.append(delimiter);
        barString.append(close);
        barString.append(delimiter);
        barString.append(totalVolume);
        barString.append(delimiter);
        barString.append(totalPrice);
        barString.append(delimiter);
        barString.append(totalValue);
        barString.append(delimiter);
        barString.append(tickCount);

        return barString.toString();
    }
}
