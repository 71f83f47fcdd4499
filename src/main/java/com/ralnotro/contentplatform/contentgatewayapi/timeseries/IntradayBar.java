package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.DateTime;
import com.ralnotro.middleware.fieldtypes.Rational;
import com.ralnotro.middleware.fieldtypes.UInt;

/**
 * Intraday bar
 */
public class IntradayBar extends BarFieldsSet {

    ///////////////////////////////////////////////////////////////////////////

    /**
     * If not set, it means the get altTotalVolume includes both regular trades and non-regular trade.
     * <p>If set, it means the get altTotalVolume includes only regular trade.
     */
    public static final short NONE_REGULAR_TRADE_ONLY = 0x01;

    /**
     * If not set, it means the OHLC fields include both regular trades and non-regular trades.
     * <p>If set, it means the OHLC fields do not exist.
     */
    public static final short NO_OHLC = 0x02;

    /**
     * Bitmask of all defined flags as of now.
     */
    public static final short ALL_USED_BITS = NONE_REGULAR_TRADE_ONLY | NO_OHLC;

    /**
     * Has alt volume bit mask
     */
    private static final short HAS_ALT_VOLUME_BIT = 0x080;

    /**
     * Extra length data bit mask
     */
    private static final short EXTRA_LENGTH_BITS = 0x07f;

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Alt total volume
     */
    private UInt altTotalVolume = new UInt();

    /**
     * Flags of this bar. Refer to IntradayBar::ALL_USED_BITS documentation for available flags. If not zero, fields similar to its non-alt counterpart are regular trade specific.
     */
    private short flags;

    /**
     * Gets alt total volume
     *
     * @return Alt total volume
     */
    public UInt getAltTotalVolume() {

        return altTotalVolume;
    }

    /**
     * Gets flags of this bar. Refer to IntradayBar::ALL_USED_BITS documentation for available flags. If not zero, fields similar to its non-alt counterpart are regular trade specific.
     */
    public short getFlags() {

        return flags;
    }

    /**
     * Retrieve field set type identifier
     *
     * @return field set type identifier
     */
    @Override
    public FieldsSet.FieldsSetType getType() {

        return FieldsSet.FieldsSetType.FIELD_SET_TYPE_INTRADAY_BAR;
    }

    /**
     * Reset all members to default values (like "clear/erase" operation)
     *
     */
    @Override
    public void reset() {

        super.reset();
        try {
            altTotalVolume.set(0L);
        } catch (MiddlewareException e) {
            e.printStackTrace();
        }
        flags = 0;
    }

    /**
     * Deserialize entity.
     *
     * @param validator Iterator at corresponding offset to entity data
     */
    @Override
    public void deserialize(MessageValidator validator) throws MiddlewareException {

        // Clear first so anything the message leaves out, such as the alt volume when its bit is
        // clear, reads as zero and not as a value from an earlier message.
        reset();

        // Versions below 4 use the older fixed layout, which has no extension byte and always
        // carries a volume.
        if (validator.getMessageVersion() < 4) { // back compatible unpack with version 3 and below
            backCompatibleDeserialize(validator);
        }
        else { // version 4 and above
            internalDeserialize(validator);

            // The flags byte comes before the extension byte; the read order must match the wire
            // order.
            flags = validator.validateUnsignedBinaryIntegralByte();

            // The high bit (0x80) says an alt volume follows; the low 7 bits give how many extra
            // bytes come after it, 0 to 127. For example 0x83 means an alt volume plus 3 bytes to
            // skip.
            short extraLenAndFlag = validator.validateUnsignedBinaryIntegralByte();

            if ((extraLenAndFlag & HAS_ALT_VOLUME_BIT) != 0) {
                altTotalVolume.deserializeLengthAndBody(validator, 8L); // length should be less than or equal to size of uint.
            }

            // Drop the alt-volume bit so only the byte count is left, e.g. 0x83 & 0x7f = 3.
            extraLenAndFlag &= EXTRA_LENGTH_BITS;

            if (extraLenAndFlag > 0) {
                // Skipping the extra bytes keeps the validator at the start of the next entity,
                // even when the sender writes fields this class does not read.
                validator.validateBytes(extraLenAndFlag);                  // skip the remaining bytes of the extended structure
            }
        }
    }

    /**
     * Deserialize entity in the layout used by message versions below 4.
     *
     * @param validator Iterator at corresponding offset to entity data
     */
    protected void backCompatibleDeserialize(MessageValidator validator) throws MiddlewareException {

        // The fields of the older layout are read in a fixed order: date time, open, high, low,
        // close, total price, total value, volume, tick count, flags.
        dateTime.deserialize(validator, DateTime.getMaxSerializedBodyLength(false));

        open.deserialize(validator, Rational.getMaxSerializedLength(8));

        high.deserialize(validator, Rational.getMaxSerializedLength(8));

        low.deserialize(validator, Rational.getMaxSerializedLength(8));

        close.deserialize(validator, Rational.getMaxSerializedLength(8));

        totalPrice.deserialize(validator, Rational.getMaxSerializedLength(8));

        totalValue.deserialize(validator, Rational.getMaxSerializedLength(8));

        Rational vol = new Rational();                          // volume is serialized as a rational here

        vol.deserialize(validator, Rational.getMaxSerializedLength(8));

        // Only the whole-number numerator of the volume is kept.
        totalVolume.set(vol.getNumerator(Rational.Denominator.DENOMINATOR_WHOLE));

        // The older layout has no separate alt volume, so the alt volume takes the total volume's
        // value.
        altTotalVolume.set(totalVolume.getValue());

        // Tick count is an unsigned 32-bit little-endian value, held in a long so values above
        // 2^31 stay positive.
        tickCount.set(validator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE));

        flags = validator.validateUnsignedBinaryIntegralByte();
    }

    /**
     * Returns entity as string using default "," delimiter
     *
     * @return entity as string
     */
    @Override
    public String toString() {

        return toString(",");
    }

    /**
     * Returns entity as string
     *
     * @param delimiter delimiter which will be used to join the entity's members string representations
     * @return entity as string
     */
    @Override
    public String toString(String delimiter) {

        StringBuilder barString = new StringBuilder();

        barString.append(internalToString(delimiter));

        barString.append(delimiter);

        barString.append(altTotalVolume.toString());

        barString.append(delimiter);

        barString.append(flags);

        return barString.toString();
    }

    /**
     * Determine whether the bar has regular trades.
     *
     * @return true if the NONE_REGULAR_TRADE_ONLY flag is not set
     */
    public boolean hasRegularTrade() {

        // True when the bit is clear; e.g. flags 0x02 gives true, flags 0x01 gives false.
        return 0 == (flags & NONE_REGULAR_TRADE_ONLY);
    }

    /**
     * Determine whether the bar has no OHLC.
     *
     * @return true if the NO_OHLC flag is set
     */
    public boolean hasNoOHLC() {

        return 0 != (flags & NO_OHLC);
    }

    ///////////////////////////////////////////////////////////////////////////

}
