/*
 * Builds version 4 trade info ticks byte by byte, reads them back through Tick, and checks that
 * the info helpers decode LULD limits and trading status from them. It also checks that they
 * refuse ticks of the wrong type or subtype. The condition byte picks the subtype (1 for LULD, 2
 * for trading status), and the buyer and seller ids carry the status and its reason.
 */
package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.BinaryString;
import com.ralnotro.middleware.fieldtypes.DateTime;
import com.ralnotro.middleware.fieldtypes.Rational;
import com.ralnotro.middleware.fieldtypes.TextString;
import com.ralnotro.middleware.fieldtypes.UInt;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TickInfoHelperTest
{
    /** A version 4 tick: type, time, presence bits, update id, price, size, conditions, buyer, seller, no extra data. */
    static Tick tick(TickType type, long priceHundredths, long size, byte[] conditions, String buyerId, String sellerId) throws MiddlewareException
    {
        // The DateTime is written at its maximum serialized length, and the update id 7 is
        // little-endian; it reappears as the last column of Tick.toString.
        MessageBuilder builder = new MessageBuilder(64, true, 4);
        builder.appendUByte((short) type.getId());
        new DateTime(2026, 12, 18, 14, 30, 0).serialize(builder, DateTime.getMaxSerializedLength(false));
        builder.appendUByte((short) 0x1F);
        builder.appendUShort((char) 7, MessageBuilder.Endian.ENDIAN_LITTLE);
        Rational price = new Rational();
        price.set(priceHundredths, Rational.Denominator.DENOMINATOR_2DP);
        price.serialize(builder);
        new UInt(size).serialize(builder);
        BinaryString conditionString = new BinaryString();
        conditionString.set(conditions, 0, conditions.length);
        conditionString.serialize(builder);
        for (String traderId : new String[] { buyerId, sellerId })
        {
            TextString text = new TextString();
            text.set(traderId.getBytes(), 0, traderId.length());
            text.serialize(builder);
        }
        // The final zero byte is the empty extra data; without it deserialize would stop short of
        // the end.
        builder.appendUByte((short) 0);

        MessageValidator validator = new MessageValidator(builder.getMessage(), builder.getLength(), 4);
        Tick tick = new Tick();
        tick.deserialize(validator);
        // Checks that deserialize consumed every written byte, so the layout above matches what
        // Tick reads for version 4.
        assertEquals(true, validator.isEndOfMessage());
        return tick;
    }

    @Test
    void infoTicksAreReadThroughTheirHelpers() throws MiddlewareException
    {
        // A price of 1050 hundredths reads back as 10.50, the high limit. The low limit of 9.45 is
        // checked for this price and a size of 105.
        Tick luld = tick(TickType.TICK_TYPE_TRADE_INFO, 1050, 105, new byte[] { 1 }, "", "");
        assertEquals(TickInfoSubType.TICK_TYPE_INFO_SUBTYPE_LULD, TickInfoHelper.getInfoSubType(luld));
        assertEquals("10.50", TickInfoHelperLULD.getLimitHighPrice(luld).toString());
        assertEquals("9.45", TickInfoHelperLULD.getLimitLowPrice(luld).toString());
        assertEquals("2026-12-18 14:30:00,10.50,9.45,I-LULD,,7", luld.toString());

        // Condition 2 makes a trading status tick: the buyer id's first character "H" is the
        // status, and the seller id "LUDP" is the reason.
        Tick status = tick(TickType.TICK_TYPE_TRADE_INFO, 0, 0, new byte[] { 2 }, "H", "LUDP");
        assertEquals('H', TickInfoHelperTradingStatus.getTradingStatus(status));
        assertEquals("LUDP", TickInfoHelperTradingStatus.getTradingStatusReason(status).toString());
    }

    @Test
    void helpersRefuseOtherTicks() throws MiddlewareException
    {
        // A plain trade tick with the same condition byte is still refused, since the helpers look
        // at the tick type first.
        Tick trade = tick(TickType.TICK_TYPE_TRADE, 1050, 100, new byte[] { 1 }, "", "");
        assertEquals(StatusCode.STATUS_CODE_INVALID_PARAMETER,
                     assertThrows(MiddlewareException.class, () -> TickInfoHelperLULD.getLimitHighPrice(trade)).getStatusCode());

        // A trading status info tick is refused by the LULD helper with INVALID_PARAMETER.
        Tick status = tick(TickType.TICK_TYPE_TRADE_INFO, 0, 0, new byte[] { 2 }, "H", "");
        assertEquals(StatusCode.STATUS_CODE_INVALID_PARAMETER,
                     assertThrows(MiddlewareException.class, () -> TickInfoHelperLULD.getLimitLowPrice(status)).getStatusCode());

        // An info tick with no condition byte has no subtype, and the status helper then fails
        // with FAILURE rather than INVALID_PARAMETER.
        Tick noConditions = tick(TickType.TICK_TYPE_TRADE_INFO, 0, 0, new byte[0], "H", "");
        assertEquals(StatusCode.STATUS_CODE_FAILURE,
                     assertThrows(MiddlewareException.class, () -> TickInfoHelperTradingStatus.getTradingStatus(noConditions)).getStatusCode());
    }
}
