// Stands in for the Content Gateway's symbol directory: finds the symbols of symbols.txt by a field of their realtime records.
package com.ralnotro.contentplatform.standin;

import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolId;
import com.ralnotro.contentplatform.contentgatewayapi.common.SymbolIdSerializer;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.SymbolDirectoryRequestParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.SymbolResponse;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.system.HeapMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * The directory holds the symbols of symbols.txt (table number, symbol, entity type: 1 equity
 * composite, 2 equity listing on an exchange, 3 index). A request ('\u2117', symbol directory
 * version 2) names a field: 1 is the symbol itself, any other that field of the symbol's record in
 * the realtime tables as it is now. A symbol is found when the field's value equals the search
 * string (MATCH_TYPE_EXACT) or, for any other match type, contains it with case ignored, and when
 * the entity type filter keeps it (include: its type is listed; exclude: it is not). The symbols
 * found, in file order, are answered in one part with their entity type and the value found, or
 * SAME_AS_LAST when that equals the value of the entry before.
 */
class SymbolDirectoryService
{
    private static final int SYMBOL = 1;
    private static final MessageHandler.Endian LE = MessageHandler.Endian.ENDIAN_LITTLE;

    private final ContentGatewayStandIn standIn;
    private final List<String[]> symbols;

    SymbolDirectoryService(ContentGatewayStandIn standIn) throws IOException
    {
        this.standIn = standIn;
        symbols = standIn.readTable("symbols.txt");
        standIn.register('\u2117', this::getSymbols);
    }

    /** Decoded by hand: SymbolDirectoryRequestParameters.deserialize is not supported. */
    private void getSymbols(ContentGatewayStandIn.Session session, HeapMessage request) throws MiddlewareException
    {
        MessageValidator messageValidator = new MessageValidator(request.getMessage(), request.getLength(), ContentGatewayStandIn.SYMBOL_DIRECTORY_PROTOCOL_VERSION);
        messageValidator.validateUnsignedBinaryIntegralByte();    // version
        int filterType = messageValidator.validateUnsignedBinaryIntegralByte();
        List<Integer> entityTypes = new ArrayList<Integer>();
        if (filterType == SymbolDirectoryRequestParameters.FILTER_TYPE_ENTITY_TYPE_INCLUDE_LIST || filterType == SymbolDirectoryRequestParameters.FILTER_TYPE_ENTITY_TYPE_EXCLUDE_LIST)
        {
            for (int count = messageValidator.validateUnsignedBinaryIntegralByte(); count > 0; --count)
                entityTypes.add((int) messageValidator.validateUnsignedBinaryIntegralByte());
        }
        boolean isExact = messageValidator.validateUnsignedBinaryIntegralByte() == SymbolDirectoryRequestParameters.MATCH_TYPE_EXACT;
        char fieldId = messageValidator.validateUnsignedBinaryIntegralShort(LE);
        String searchString = messageValidator.validateString();

        MessageBuilder entries = new MessageBuilder();
        int count = 0;
        String previousValue = null;
        for (String[] symbol : symbols)
        {
            char tableNumber = (char) Integer.parseInt(symbol[0]);
            int entityType = Integer.parseInt(symbol[2]);
            SortedMap<Integer, String> record = standIn.realtime.getRecord(tableNumber, symbol[1]);
            String value = fieldId == SYMBOL ? symbol[1] : record == null ? null : record.get((int) fieldId);
            if (value == null || !(isExact ? value.equals(searchString) : value.toLowerCase().contains(searchString.toLowerCase()))
                || filterType == SymbolDirectoryRequestParameters.FILTER_TYPE_ENTITY_TYPE_INCLUDE_LIST && !entityTypes.contains(entityType)
                || filterType == SymbolDirectoryRequestParameters.FILTER_TYPE_ENTITY_TYPE_EXCLUDE_LIST && entityTypes.contains(entityType))
                continue;
            SymbolIdSerializer.serialize(entries, new SymbolId(tableNumber, symbol[1]), false);
            entries.appendUByte((short) entityType);
            boolean isSameAsLast = value.equals(previousValue);
            entries.appendUShort((char) (isSameAsLast ? SymbolResponse.FLAG_SAME_AS_LAST : SymbolResponse.FLAG_NONE), LE);
            if (!isSameAsLast)
                entries.appendString(value);
            previousValue = value;
            ++count;
        }
        MessageBuilder messageBuilder = new MessageBuilder(64, true, ContentGatewayStandIn.SYMBOL_DIRECTORY_PROTOCOL_VERSION);
        messageBuilder.appendUByte((short) ContentGatewayStandIn.SYMBOL_DIRECTORY_PROTOCOL_VERSION);
        messageBuilder.appendUShort(fieldId, LE);
        messageBuilder.appendUShort((char) count, LE);
        messageBuilder.appendBytes(entries.getMessage(), 0, entries.getLength());
        session.reply(request, StatusCode.STATUS_CODE_SUCCESS, messageBuilder);
    }
}
