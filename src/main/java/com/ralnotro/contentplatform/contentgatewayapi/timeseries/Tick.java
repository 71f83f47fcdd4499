package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.BinaryString;
import com.ralnotro.middleware.fieldtypes.Date;
import com.ralnotro.middleware.fieldtypes.Rational;
import com.ralnotro.middleware.fieldtypes.TextArray;
import com.ralnotro.middleware.fieldtypes.TextString;
import com.ralnotro.middleware.fieldtypes.Time;
import com.ralnotro.middleware.fieldtypes.UInt;

/**
 * Tick fieldset.
 */
public class Tick extends FieldsSet
{
  /**
   * Layout of the tick type byte: the low 4 bits hold the type, bits 4-6 the condition length
   * (0-7) in the older format, and bit 7 says optional data follows. For 0x35 the type is 5 and
   * the condition length is 3.
   */
  private static final short TICK_TYPE_BYTE_TYPE_MASK = 0x0F;
  private static final short TICK_TYPE_BYTE_CONDITION_LENGTH_MASK = 0x70;
  private static final short TICK_TYPE_BYTE_OPTIONAL_DATA_BIT = 0x80; // 128

  /**
   * Day byte of the older format: bit 7 marks an out-of-sequence tick and the low 5 bits hold the
   * day of month, 1-31.
   */
  private static final short DAY_BYTE_OUT_SEQUENCE_BIT = 0x80; // 128
  private static final short DAY_BYTE_DAY_MASK = 0x1F;

  private static final short OPTIONAL_DATA_BYTE_HAS_BUYER_ID_BIT = 0x01;
  private static final short OPTIONAL_DATA_BYTE_HAS_SELLER_ID_BIT = 0x02;
  private static final short OPTIONAL_DATA_BYTE_HAS_TRADE_EXEMPTION_BIT = 0x04;
  private static final short OPTIONAL_DATA_BYTE_HAS_MORE_DATA_BIT = 0x80; // 128

  private static final short MORE_DATA_BYTE_HAS_CONDITION = 0x01;

  private static final short FIELD_PRESENT_PRICE_BIT = 0x01;
  private static final short FIELD_PRESENT_SIZE_BIT = 0x02;
  private static final short FIELD_PRESENT_CONDITION_BIT = 0x04;
  private static final short FIELD_PRESENT_BUYER_BIT = 0x08;
  private static final short FIELD_PRESENT_SELLER_BIT = 0x10;
  private static final short FIELD_PRESENT_TRADE_THROUGH_BIT = 0x20;
  private static final short FIELD_PRESENT_RESERVED_BIT = 0x40;
  private static final short FIELD_PRESENT_EXCHANGE_BIT = 0x80;

  /** Tick flags. */
  private static final short TICK_FLAGS_NONE = 0;
  /**
   * In version 4 and later these flags are the upper bits of the type byte as received, so they
   * must keep those bit positions.
   */
  private static final short TICK_FLAGS_OUT_OF_SEQUENCE = 0x10;
  private static final short TICK_FLAGS_UPDATE_LAST = 0x20;
  private static final short TICK_FLAGS_UPDATE_VOLUME = 0x40;
  private static final short TICK_FLAGS_ALL_USED_BITS =
    TICK_FLAGS_OUT_OF_SEQUENCE | TICK_FLAGS_UPDATE_LAST | TICK_FLAGS_UPDATE_VOLUME;

  public static final short CONDITION_LENGTH_MAX = 20;
  /**
   * Matches the 3-bit condition length field of the type byte, which cannot exceed 7.
   */
  public static final short CONDITION_LENGTH_REGULAR_MAX = 7; // 7 bytes
  /**
   * The older format keeps trader IDs to this many bytes; version 4 reads up to twice this.
   */
  public static final short TRADER_ID_LENGTH = 8;

  private TickType tickType = TickType.TICK_TYPE_NONE;
  private TextString exchange;
  private Rational price;
  private UInt size;
  private BinaryString conditions = new BinaryString();
  private TextString buyerId = new TextString();
  private TextString sellerId = new TextString();
  private TextArray tradeThroughExemptFlag;
  /**
   * Holds the unsigned 16-bit little-endian update ID.
   */
  private char updateId;
  private short flags;

  /** Initializes members to default state. */
  public Tick()
  {
    exchange = new TextString();
    size = new UInt();
    price = new Rational();
    updateId = 0;
    flags = TICK_FLAGS_NONE;
    tradeThroughExemptFlag = new TextArray();
  }

  /**
   * Returns fieldset type.
   * @return        Tick fieldset type
   */
  public FieldsSetType getType()
  {
    return FieldsSetType.FIELD_SET_TYPE_TICK;
  }

  /**
   * Returns tick buyer ID.
   * @return          Buyer Id
   */
  public TextString getBuyerId()
  {
    return buyerId;
  }

  /**
   * Returns buffer containing tick condition codes.
   * @return          Condition codes
   */
  public BinaryString getConditions()
  {
    return conditions;
  }

  /**
   * Returns tick exchange ID.
   * @return          Exchange ID
   */
  public TextString getExchange()
  {
    return exchange;
  }

  /**
   * Returns <b>true</b> if tick is out of sequence.
   * @return          True if this is OOS tick
   */
  public boolean isOutSequence()
  {
    return 0 != (flags & TICK_FLAGS_OUT_OF_SEQUENCE);
  }

  /**
   * Returns tick price.
   * @return          Tick price.
   */
  public Rational getPrice()
  {
    return price;
  }

  /**
   * Returns tick seller ID.
   * @return          Seller ID
   */
  public TextString getSellerId()
  {
    return sellerId;
  }

  /**
   * Returns tick size.
   * @return          Tick size
   */
  public UInt getSize()
  {
    return size;
  }

  /**
   * Returns tick type.
   * @return          Tick type
   */
  public TickType getTickType()
  {
    return tickType;
  }

  /**
   * Returns tick update ID.
   * @return          Update ID
   */
  public char getUpdateId()
  {
    return updateId;
  }

  /**
   * Returns trade-through exempt flag.
   * @return      Trade-through exempt flag buffer
   */
  public TextArray getTradeThroughExemptFlag()
  {
    return tradeThroughExemptFlag;
  }

  /**
   * Reset tick to initial state.
   */
  public void reset()
  {
    super.reset();

    tickType = TickType.TICK_TYPE_NONE;
    conditions.reset();
    buyerId.reset();
    sellerId.reset();
    exchange.reset();
    size.reset();
    price.reset();
    updateId = 0;
    flags = TICK_FLAGS_NONE;

    tradeThroughExemptFlag.reset();
  }

  /**
   * Update tick data from message.
   * @param  validator            Message validator
   * @throws MiddlewareException  Invalid message
   */
  public void deserialize(MessageValidator validator)
    throws MiddlewareException
  {
    // The instance is reused, so fields the message leaves out must fall back to defaults rather
    // than keep the previous tick's values.
    reset();

    if (validator.getMessageVersion() < 4)
    {
      backCompatibleDeserialize(validator);
    }
    else
    {
      short flagsAndType = validator.validateUnsignedBinaryIntegralByte();

      tickType = TickType.fromId(flagsAndType & TICK_TYPE_BYTE_TYPE_MASK);

      // Everything except the type nibble is kept as flags, so the is*() tests read bits 0x10,
      // 0x20 and 0x40 of this byte.
      flags = (short)(flagsAndType & ~TICK_TYPE_BYTE_TYPE_MASK);

      dateTime.deserialize(validator, 0xFFFFFFFFL);

      deserializeContent(validator);

      // Bit 7 says an exchange string follows. The other 7 bits count trailing bytes that are
      // skipped, so for 0x83 the exchange is read and then 3 bytes are skipped.
      short extraLength = validator.validateUnsignedBinaryIntegralByte();
      if ((extraLength & OPTIONAL_DATA_BYTE_HAS_MORE_DATA_BIT) != 0)
      {
        exchange.deserialize(validator, 16);
        extraLength &= ~OPTIONAL_DATA_BYTE_HAS_MORE_DATA_BIT;
      }

      if (extraLength > 0)
      {
        // Skipping keeps the validator at the end of this tick, so the data after it is read from
        // the right place.
        validator.validateBytes(extraLength);
      }
    }
  }

  /**
   * Parse early formats of time series tick.
   * @param  validator            Message validator
   * @throws MiddlewareException  Invalid message
   */
  protected void backCompatibleDeserialize(MessageValidator validator)
    throws MiddlewareException
  {
    // Older layout in wire order: type byte, day byte and time, price, exchange, size as a
    // Rational, update ID, conditions, then optional data.
    short flagsAndType = validator.validateUnsignedBinaryIntegralByte();
    tickType = TickType.fromId(flagsAndType & TICK_TYPE_BYTE_TYPE_MASK);

    deserializeDayByteAndTime(validator);

    price.deserialize(validator, Rational.getMaxSerializedLength(8));

    String exchangeString = validator.validateString();
    exchange.set(exchangeString.getBytes(), 0, exchangeString.length());

    Rational sizeRational = new Rational();
    sizeRational.deserialize(validator, Rational.getMaxSerializedLength(8));

    updateId = validator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);

    // Bits 4-6 of the type byte give 0-7 condition bytes.
    int conditionLength = (flagsAndType & TICK_TYPE_BYTE_CONDITION_LENGTH_MASK) >> 4;
    conditions.reset();
    if (conditionLength > 0)
    {
      deserializeCondition(validator, conditionLength);
    }

    // The info subtype is the first condition byte, so it can only be read after the conditions.
    // An info tick without conditions throws here.
    TickInfoSubType infoSubType;
    if (getTickType() == TickType.TICK_TYPE_TRADE_INFO)
    {
      infoSubType = TickInfoHelper.getInfoSubType(this);
    }
    else
    {
      infoSubType = TickInfoSubType.TICK_TYPE_INFO_SUBTYPE_NONE;
    }

    // Both values are put on a common denominator before their numerators are subtracted. Size
    // then holds the band depth, which getLimitLowPrice subtracts from the price numerator again.
    // For example, 1050/100 and 945/100 give a size of 105.
    if (infoSubType == TickInfoSubType.TICK_TYPE_INFO_SUBTYPE_LULD)
    {
      Rational.Denominator commonDenominator =
        Rational.getLowestCommonDenominator(
          this.price.getDenominator(),
          sizeRational.getDenominator());

      this.price.setDenominator(commonDenominator);
      sizeRational.setDenominator(commonDenominator);

      this.size.set(this.price.getNumerator() - sizeRational.getNumerator());
    }
    else
    {
      // Other ticks keep only the whole-number part of size.
      this.size.set(sizeRational.getNumerator(Rational.Denominator.DENOMINATOR_WHOLE));
    }

    if ((flagsAndType & TICK_TYPE_BYTE_OPTIONAL_DATA_BIT) != 0)
    {
      deserializeOptionalData(validator);
    }
  }

  /**
   * Update tick content.
   * @param  validator            Message validator
   * @throws MiddlewareException  Invalid message
   */
  private void deserializeContent(MessageValidator validator)
    throws MiddlewareException
  {
    // Update ID is always sent. Each other field follows only when its bit is set, and the reads
    // must stay in this order to match the wire.
    short fieldPresentBitMap = validator.validateUnsignedBinaryIntegralByte();

    updateId = validator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);

    if ((fieldPresentBitMap & FIELD_PRESENT_PRICE_BIT) != 0 )
    {
      price.deserialize(validator, Rational.getMaxSerializedLength(8));
    }

    if ((fieldPresentBitMap & FIELD_PRESENT_SIZE_BIT) != 0 )
    {
      size.deserialize(validator, Rational.getMaxSerializedLength(8));
    }

    if ((fieldPresentBitMap & FIELD_PRESENT_CONDITION_BIT) != 0 )
    {
      conditions.deserialize(validator, CONDITION_LENGTH_MAX);
    }

    if ((fieldPresentBitMap & FIELD_PRESENT_BUYER_BIT) != 0 )
    {
      buyerId.deserialize(validator, TRADER_ID_LENGTH * 2);
    }

    if ((fieldPresentBitMap & FIELD_PRESENT_SELLER_BIT) != 0 )
    {
      sellerId.deserialize(validator, TRADER_ID_LENGTH * 2);
    }

    if ((fieldPresentBitMap & FIELD_PRESENT_TRADE_THROUGH_BIT) != 0 )
    {
      // The single trade-through byte is stored as a one-element text array.
      byte[] throughByte = new byte[1];
      throughByte[0] = validator.validateByteCopy();
      tradeThroughExemptFlag.set(throughByte, 0, 1);
    }
  }

  /**
   * Parse day of month and time.
   * @param  validator            Message validator
   * @throws MiddlewareException  Invalid message
   */
  private void deserializeDayByteAndTime(MessageValidator validator)
    throws MiddlewareException
  {
    short day = validator.validateUnsignedBinaryIntegralByte();
    if ((day & DAY_BYTE_OUT_SEQUENCE_BIT) != 0)
    {
      flags |= TICK_FLAGS_OUT_OF_SEQUENCE;
    }
    day &= DAY_BYTE_DAY_MASK;

    // Only the day of month is sent, so month and year come from the local date. On 31 Dec, day 1
    // becomes 1 Jan of the next year. On 1 Mar, day 28 becomes 28 Feb. Otherwise the current month
    // is used.
    Date date = Date.createLocalDate();
    Date tomorrow = new Date(date);
    tomorrow.add(new Date.Days(1));

    // Checked first so a day just past month end rolls forward instead of landing earlier in the
    // current month.
    if (day == tomorrow.getDay())
    {
      date.assign(tomorrow);
    }
    else if (day > date.getDay())
    {
      // January wraps to December of the previous year.
      if (date.getMonth() > 1)
      {
        date.set(date.getYear(), date.getMonth() - 1, day);
      }
      else
      {
        date.set(date.getYear() - 1, 12, day);
      }
    }
    else
    {
      date.set(date.getYear(), date.getMonth(), day);
    }

    Time time = new Time();
    time.deserialize(validator, Time.getMaxSerializedBodyLength(true));

    dateTime.set(date, time);
  }

  /**
   * Parse tick conditions.
   * @param  validator            Message validator
   * @param  length               Length of conditions
   * @throws MiddlewareException  Invalid message
   */
  private void deserializeCondition(MessageValidator validator, int length)
    throws MiddlewareException
  {
    // Length from the type byte is at most 7, but the more-data block supplies a full byte, so
    // lengths above 20 are rejected here.
    if (length > CONDITION_LENGTH_MAX)
    {
      throw new MiddlewareException(
        StatusCode.STATUS_CODE_INVALID_PARAMETER);
    }

    byte[] conditionBuffer = new byte[CONDITION_LENGTH_MAX];
    validator.validateBytesCopy(Math.min(length, CONDITION_LENGTH_MAX), conditionBuffer, 0);
    conditions.set(conditionBuffer, 0, length);
  }

  /**
   * Parse additional data.
   * @param  validator            Message validator
   * @throws MiddlewareException  Invalid message
   */
  private void deserializeOptionalData(MessageValidator validator)
    throws MiddlewareException
  {
    short optionalDataFlag = validator.validateUnsignedBinaryIntegralByte();

    // The buyer and seller IDs share this buffer, and each keeps at most TRADER_ID_LENGTH bytes.
    byte[] traderIdBuffer = new byte[128];
    if ((optionalDataFlag & OPTIONAL_DATA_BYTE_HAS_BUYER_ID_BIT) != 0)
    {
      short length = validator.validateUnsignedBinaryIntegralByte();
      validator.validateBytesCopy(Math.min(length, TRADER_ID_LENGTH), traderIdBuffer, 0);
      if (length > TRADER_ID_LENGTH)
      {
        length = TRADER_ID_LENGTH;
      }
      buyerId.deserializeBody(traderIdBuffer, 0, length);
    }

    if ((optionalDataFlag & OPTIONAL_DATA_BYTE_HAS_SELLER_ID_BIT) != 0)
    {
      short length = validator.validateUnsignedBinaryIntegralByte();
      validator.validateBytesCopy(Math.min(length, TRADER_ID_LENGTH), traderIdBuffer, 0);
      if (length > TRADER_ID_LENGTH)
      {
        length = TRADER_ID_LENGTH;
      }
      sellerId.deserializeBody(traderIdBuffer, 0, length);
    }

    if ((optionalDataFlag & OPTIONAL_DATA_BYTE_HAS_TRADE_EXEMPTION_BIT) != 0)
    {
      // The trade exemption byte is stored as a one-element text array, like the version 4 field.
      short tradeExemption = (short)validator.validateUnsignedBinaryIntegral(1, MessageHandler.Endian.ENDIAN_LITTLE);
      byte[] tradeExemptionArray = new byte[1];
      tradeExemptionArray[0] = (byte)tradeExemption;

      tradeThroughExemptFlag.set(tradeExemptionArray, 0, 1);
    }

    // More-data block: a length byte, a bitmap byte, and an optional condition with its own length
    // byte. What is left of the length is skipped, so length 6 with a 4-byte condition leaves 6 -
    // (4 + 2) = 0, and length 3 with no condition leaves 3 - 1 = 2.
    if ((optionalDataFlag & OPTIONAL_DATA_BYTE_HAS_MORE_DATA_BIT) != 0)
    {
      short length = (short)validator.validateUnsignedBinaryIntegral(1, MessageHandler.Endian.ENDIAN_LITTLE);
      short bitmap = validator.validateUnsignedBinaryIntegralByte();
      if ((bitmap & MORE_DATA_BYTE_HAS_CONDITION) != 0)
      {
        short conditionLength =
          (short)validator.validateUnsignedBinaryIntegral(1, MessageHandler.Endian.ENDIAN_LITTLE);
        deserializeCondition(validator, conditionLength);

        length -= conditionLength + 2;
      }
      else
      {
        length -= 1;
      }

      validator.validateBytes(length);
    }
  }
  
  /**
   * Returns formatted string representation with comma as delimiter.
   */
  public String toString()
  {
    return toString(",");
  }

  /**
   * Returns formatted string representation with specified delimiter.
   */
  public String toString(String delimiter)
  {
    StringBuilder tickString = new StringBuilder();

    StringBuilder typeString = new StringBuilder();

    tickString.append(dateTime);

    // Stays NONE for every non-info tick, and this choice decides which columns follow.
    TickInfoSubType infoSubType = TickInfoSubType.TICK_TYPE_INFO_SUBTYPE_NONE;
    switch (tickType)
    {
      case TICK_TYPE_TRADE:
        typeString.append(delimiter);
        typeString.append('T');
        break;

      case TICK_TYPE_CORRECTED_TRADE:
      case TICK_TYPE_TRADE_CORRECTION:
        typeString.append(delimiter);
        typeString.append('C');
        break;

      case TICK_TYPE_FORM_T_TRADE:
      case TICK_TYPE_TRADE_NON_REGULAR:
        typeString.append(delimiter);
        typeString.append('D');
        break;

      case TICK_TYPE_DELETED_TRADE:
      case TICK_TYPE_TRADE_CANCEL:
        typeString.append(delimiter);
        typeString.append('L');
        break;

      case TICK_TYPE_FILTERED_TRADE:
        typeString.append(delimiter);
        typeString.append('F');
        break;

      case TICK_TYPE_BID:
        typeString.append(delimiter);
        typeString.append('B');
        break;

      case TICK_TYPE_ASK:
        typeString.append(delimiter);
        typeString.append('A');
        break;

      case TICK_TYPE_TRADE_INFO:
        typeString.append(delimiter);
        typeString.append('I');
        try
        {
          infoSubType = TickInfoHelper.getInfoSubType(this);
        }
        catch (MiddlewareException e)
        {
          // An info tick whose subtype cannot be read yields this fixed text instead of a partial
          // line.
          return "Invalid info type";
        }

        if (infoSubType == TickInfoSubType.TICK_TYPE_INFO_SUBTYPE_LULD)
        {
          typeString.append("-LULD");
        }
        else
        {
          typeString.append("-TS");
        }
        break;

      default:
        typeString.append(delimiter);
        typeString.append('N');
    }

    // Append data if present
    if (infoSubType != TickInfoSubType.TICK_TYPE_INFO_SUBTYPE_TRADING_STATUS)
    {
      // Trading status ticks carry no price or size columns.
      tickString.append(delimiter);
      tickString.append(price.toString());

      // For LULD ticks the limit low price takes the place of size.
      if (infoSubType == TickInfoSubType.TICK_TYPE_INFO_SUBTYPE_LULD)
      {
        try
        {
          tickString.append(delimiter);
          tickString.append(TickInfoHelperLULD.getLimitLowPrice(this).toString());
        }
        catch (MiddlewareException e)
        {
          // Limit low price is left out if it cannot be computed.
        }
      }
      else
      {
        tickString.append(delimiter);
        tickString.append(size.toString());
      }
    }

    // The type letter goes after the price columns and before the exchange.
    tickString.append(typeString.toString());

    tickString.append(delimiter);
    tickString.append(exchange.toString());

    // Info ticks keep their subtype in conditions, so conditions are printed only for other ticks.
    if(infoSubType == TickInfoSubType.TICK_TYPE_INFO_SUBTYPE_NONE)
    {
      tickString.append(delimiter);
      tickString.append(conditions.toString(true));
    }

    // Bid and ask lines end at conditions. Trading status lines keep buyer and seller because
    // those hold the status and reason.
    if ((tickType != TickType.TICK_TYPE_BID) && (tickType != TickType.TICK_TYPE_ASK))
    {
      if (infoSubType != TickInfoSubType.TICK_TYPE_INFO_SUBTYPE_LULD)
      {
        tickString.append(delimiter);
        tickString.append(buyerId.toString());
        tickString.append(delimiter);
        tickString.append(sellerId.toString());
      }

      if (infoSubType == TickInfoSubType.TICK_TYPE_INFO_SUBTYPE_NONE)
      {
        tickString.append(delimiter);
        tickString.append(tradeThroughExemptFlag.toString());
      }
    }

    tickString.append(delimiter);
    tickString.append((int) updateId);

    return tickString.toString();
  }

  /**
   * Return if a tick represents a regular trade.
   * @return    True for regular trade, false for other tick types
   */
  public boolean isRegularTrade()
  {
    return tickType == TickType.TICK_TYPE_TRADE;
  }

  /**
   * Return if a tick represents a trade.
   * @return    True if tick represents a trade.
   */
  public boolean isTrade()
  {
    // Unlike isRegularTrade, this also counts non-regular trades.
    return tickType == TickType.TICK_TYPE_TRADE ||
            tickType == TickType.TICK_TYPE_TRADE_NON_REGULAR;
  }

  /**
   * Return if tick is out of sequence.
   * @return    True if this is out of sequence tick, otherwise false
   */
  public boolean isOutOfSequence()
  {
    // Same test as isOutSequence.
    return 0 != (flags & TICK_FLAGS_OUT_OF_SEQUENCE);
  }

  /**
   * Return if tick is update to last trade.
   * @return    True if this is update to last trade tick, otherwise false
   */
  public boolean isUpdateLast()
  {
    return 0 != (flags & TICK_FLAGS_UPDATE_LAST);
  }

  /**
   * Return if tick is update to volume.
   * @return    True if this is update to volume tick, otherwise false
   */
  public boolean isUpdateVolume()
  {
    return 0 != (flags & TICK_FLAGS_UPDATE_VOLUME);
  }
}
