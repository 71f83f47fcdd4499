/*
 * Decodes hand-built response bytes with the common serializers and checks the parsed values.
 * realtimeResponse writes a version 14 message byte by byte. responseBlockListReadsBack parses
 * that message in full, and shortReadFailsWithInvalidLength truncates it. Other tests cover a
 * symbol id list with context, unsigned byte and cookie ranges, and a relationship list left out
 * of the message.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ResponseDecodingTest
{
    static final MessageHandler.Endian LE = MessageHandler.Endian.ENDIAN_LITTLE;

    @Test
    void symbolIdListWithContextReadsBack() throws MiddlewareException
    {
        // Version 6 is used both to build and to validate, so the list is read in the same form it
        // was written.
        MessageBuilder builder = new MessageBuilder(0, true, 6);
        SymbolIdListSerializer.serialize(builder, List.of(new SymbolId((char) 1, "IBM.N"), new SymbolId((char) 2, "MSFT.Q")), true);

        MessageValidator validator = new MessageValidator(builder.getMessage(), builder.getLength(), 6);
        // The list serializer writes the count first, and the loop reads it back entry by entry.
        int count = validator.validateUnsignedBinaryIntegralShort(LE);
        List<SymbolId> read = new ArrayList<SymbolId>();
        for (int i = 0; i < count; ++i)
        {
            SymbolId symbolId = new SymbolId();
            // true here matches the true given to serialize.
            SymbolIdSerializer.deserialize(validator, symbolId, true);
            read.add(symbolId);
        }
        assertTrue(validator.isEndOfMessage());
        assertEquals(List.of(new SymbolId((char) 1, "IBM.N"), new SymbolId((char) 2, "MSFT.Q")), read);
    }

    /** A version 14 response: a found record with its fields, an unknown symbol, then the cookie. */
    static MessageBuilder realtimeResponse() throws MiddlewareException
    {
        MessageBuilder builder = new MessageBuilder(0, true, 14);
        // A block count of 2, matching the two blocks written below.
        builder.appendUByte((short) 2);
        builder.appendUByte(StatusCode.STATUS_CODE_SUCCESS.getId());
        builder.appendUShort((char) 0, LE);
        builder.appendUShort((char) 3, LE);
        builder.appendUByte((short) (0x40 | 0x80 | 0x01));
        SymbolIdSerializer.serialize(builder, new SymbolId((char) 1, "IBM.N"), false);
        builder.appendUByte((short) 0);
        // A length of 3 and then three data bytes, which the test finds in fieldData.
        builder.appendUInt(3, LE);
        builder.appendBytes(new byte[] { 1, 2, 3 }, 0, 3);
        // The second block has a not-found status and no field data.
        builder.appendUByte(StatusCode.STATUS_CODE_TARGET_NOT_FOUND.getId());
        builder.appendUShort((char) 0, LE);
        builder.appendUShort((char) 0, LE);
        builder.appendUByte((short) (0x40 | 0x80));
        SymbolIdSerializer.serialize(builder, new SymbolId((char) 1, "NONE.N"), false);
        // The trailing 77 becomes subscriptionCookie.
        builder.appendUInt(77, LE);
        return builder;
    }

    @Test
    void responseBlockListReadsBack() throws MiddlewareException
    {
        MessageBuilder builder = realtimeResponse();
        RealtimeResponseParameters parameters = new RealtimeResponseParameters();
        // The list starts with one entry and ends with two, so deserialize replaces its contents
        // rather than appending.
        parameters.responseBlockList.add(new ResponseBlock());
        MessageValidator validator = new MessageValidator(builder.getMessage(), builder.getLength(), 14);
        RealtimeResponseParametersSerializer.deserialize(validator, parameters, true);
        assertTrue(validator.isEndOfMessage());

        assertEquals(2, parameters.responseBlockList.size());
        ResponseBlock found = parameters.responseBlockList.get(0);
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, found.statusCode);
        assertEquals(ResponseBlock.FLAG_STALE, found.flags);
        assertEquals("IBM.N", found.requestedKey.symbol);
        assertEquals(3, found.permissionId);
        assertEquals(3, found.fieldData.buffer.getDataLength());
        ResponseBlock missing = parameters.responseBlockList.get(1);
        assertEquals(StatusCode.STATUS_CODE_TARGET_NOT_FOUND, missing.statusCode);
        assertEquals(0, missing.fieldData.buffer.getDataLength());
        assertEquals(77, parameters.subscriptionCookie);
    }

    @Test
    void shortReadFailsWithInvalidLength() throws MiddlewareException
    {
        MessageBuilder builder = realtimeResponse();
        // Dropping the last two bytes cuts into the 4-byte cookie, so the read runs short and
        // throws INVALID_LENGTH.
        MessageValidator validator = new MessageValidator(builder.getMessage(), builder.getLength() - 2, 14);
        MiddlewareException e = assertThrows(MiddlewareException.class,
                () -> RealtimeResponseParametersSerializer.deserialize(validator, new RealtimeResponseParameters(), true));
        assertEquals(StatusCode.STATUS_CODE_INVALID_LENGTH, e.getStatusCode());
    }

    @Test
    void unsignedValuesKeepTheirWholeRange() throws MiddlewareException
    {
        MessageBuilder builder = new MessageBuilder(0, true, 14);
        builder.appendUByte((short) 1);
        // Values above 127 must read as unsigned: 200 is the delay byte, and 70000 is too large
        // for a short.
        builder.appendUByte((short) 200);
        SubscriptionCookieListSerializer.serialize(builder, List.of(70000L));
        MessageValidator validator = new MessageValidator(builder.getMessage(), builder.getLength(), 14);

        PermissionLevelData permissionLevelData = new PermissionLevelData();
        // The first byte is returned as the permission level, and the next byte fills delayPeriod.
        assertEquals(1, PermissionLevelData.deserializePermissionLevel(validator, permissionLevelData));
        assertEquals(200, permissionLevelData.delayPeriod);
        List<Long> cookies = new ArrayList<Long>();
        SubscriptionCookieListSerializer.deserialize(validator, cookies, true);
        assertEquals(List.of(70000L), cookies);
    }

    @Test
    void relationshipListLeftOutReadsAsNone() throws MiddlewareException
    {
        // a generic message with no fields: a field count of 0
        MessageValidator validator = new MessageValidator(new byte[2], 2, 14);
        // Starting with one entry shows that a message without the list clears it rather than
        // keeping old entries.
        List<RelationshipInfo> relationships = new ArrayList<RelationshipInfo>(List.of(new RelationshipInfo()));
        GetRelationshipInfoListResponse.deserialize(validator, relationships, true);
        assertEquals(List.of(), relationships);
    }
}
