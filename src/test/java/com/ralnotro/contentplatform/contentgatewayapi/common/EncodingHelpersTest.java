/*
 * Checks the common encoding helpers without a server. One test serializes a TimeSeriesContentInfo
 * holding one table and reads it back through a MessageValidator. The other packs field, rule and
 * record header values with the definition classes and reads each part back through their getters.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.contentplatform.contentgatewayapi.common.messagebuilder.FieldHeaderDefinitions;
import com.ralnotro.contentplatform.contentgatewayapi.common.messagebuilder.FieldRuleDefinitions;
import com.ralnotro.contentplatform.contentgatewayapi.common.messagebuilder.RecordMessageHeaderDefinitions;
import com.ralnotro.contentplatform.contentgatewayapi.common.messagebuilder.SymbolRecordMessageHeaderDefinitions;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.SeriesType;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.TimeSeriesContentInfo;
import com.ralnotro.contentplatform.contentgatewayapi.timeseries.TimeSeriesTableContentInfo;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EncodingHelpersTest
{
    @Test
    void timeSeriesContentInfoReadsBackWhatItWrote() throws MiddlewareException
    {
        TimeSeriesTableContentInfo table = new TimeSeriesTableContentInfo();
        // After the round trip, getTableContentInfo looks the table up by this number.
        table.tableNumber = 4;
        table.compositeBased = true;
        table.tickSource = TimeSeriesTableContentInfo.TICK_SOURCE_ALL;
        table.tickDays = 5;
        table.minuteBarDays = 90;
        table.availableSeriesTypes.add(SeriesType.HISTORY_SERIES_TYPE_DAILY);
        table.serverName = "history";
        table.serverProtocolVersion = 4;
        table.serverBinaryVersion = "1.2.3";
        TimeSeriesContentInfo written = new TimeSeriesContentInfo();
        written.timeSeriesTableContentInfoList.add(table);
        MessageBuilder builder = new MessageBuilder();
        written.serialize(builder);

        TimeSeriesContentInfo read = new TimeSeriesContentInfo();
        MessageValidator validator = new MessageValidator(builder.getMessage(), builder.getLength());
        read.deserialize(validator);
        // Reaching the end shows deserialize consumes every byte serialize wrote, so the two sides
        // agree on the layout.
        assertTrue(validator.isEndOfMessage());
        TimeSeriesTableContentInfo readTable = TimeSeriesContentInfo.getTableContentInfo((char) 4, read.timeSeriesTableContentInfoList);
        assertEquals(90, readTable.minuteBarDays);
        assertEquals(List.of(SeriesType.HISTORY_SERIES_TYPE_DAILY), readTable.availableSeriesTypes);
        assertEquals("1.2.3", readTable.serverBinaryVersion);
    }

    @Test
    void headerBitsReadBackWhatWasSet()
    {
        char fieldHeader = FieldHeaderDefinitions.getFieldHeader(5, false, true);
        // Pinning the packed value means a shift in bit positions fails here, not only in the
        // getters.
        assertEquals(0xC005, fieldHeader);
        assertEquals(5, FieldHeaderDefinitions.getFieldId(fieldHeader));
        assertFalse(FieldHeaderDefinitions.isFieldDefined(fieldHeader));
        assertTrue(FieldHeaderDefinitions.isFieldRulesPresent(fieldHeader));

        short rules = FieldRuleDefinitions.getFieldRules((short) 1, (short) 3);
        // The second argument, 3, comes back as the field status.
        assertEquals(3, FieldRuleDefinitions.getFieldStatus(rules));
        assertFalse(FieldRuleDefinitions.shouldUpdateField(rules));

        // One-element arrays act as out parameters that isValidMessageType fills.
        boolean[] isEnhanced = new boolean[1], isDelete = new boolean[1], isRefresh = new boolean[1], isDoNotAdd = new boolean[1];
        short recordHeader = RecordMessageHeaderDefinitions.getMessageHeader(true, false, true, (short) 8);
        assertEquals(0xA8, recordHeader);
        assertTrue(RecordMessageHeaderDefinitions.isValidMessageType(recordHeader, isEnhanced, isDelete, isRefresh, isDoNotAdd));
        // The expected flags are those decoded from 0xA8, not a copy of the builder's arguments.
        assertArrayEquals(new boolean[] { true, true, false, true }, new boolean[] { isEnhanced[0], isDelete[0], isRefresh[0], isDoNotAdd[0] });

        boolean[] isComposite = new boolean[1];
        // The flag arrays from the record header check are reused here.
        short symbolRecordHeader = SymbolRecordMessageHeaderDefinitions.getMessageHeader(true, true);
        assertEquals(0xC1, symbolRecordHeader);
        assertTrue(SymbolRecordMessageHeaderDefinitions.isValidMessageType(symbolRecordHeader, isEnhanced, isDelete, isComposite, isDoNotAdd));
        // Only three flags are compared; isDoNotAdd is filled but not checked.
        assertArrayEquals(new boolean[] { false, true, true }, new boolean[] { isEnhanced[0], isDelete[0], isComposite[0] });
    }
}
