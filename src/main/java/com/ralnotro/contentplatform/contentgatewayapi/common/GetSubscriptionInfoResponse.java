package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.Map;

/**
 * Answer to '\u2114'. The wire layout is the feed subscription count as a 32-bit little-endian value,
 * then three maps, each a 16-bit little-endian entry count followed by entries of key and
 * subscription count (32-bit little-endian, at most 2147483647): news subscriptions keyed by
 * query string, symbol subscriptions keyed by SymbolId (SymbolIdSerializer, context at version 6
 * and below), table subscriptions keyed by a 16-bit little-endian table number.
 */
public class GetSubscriptionInfoResponse {

    /**
     * The three maps are cleared before they are filled.
     */
    public static void deserialize(MessageValidator messageValidator, SubscriptionInfo subscriptionInfo) throws MiddlewareException {
        subscriptionInfo.feedSubscriptionCount = messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE);

        Map<String, Integer> newsSubscriptionMap = subscriptionInfo.newsSubscriptionMap;
        newsSubscriptionMap.clear();
        for (int count = readCount(messageValidator); count > 0; --count) {
            String query = messageValidator.validateString();
            newsSubscriptionMap.put(query, readSubscriptionCount(messageValidator));
        }

        Map<SymbolId, Integer> symbolSubscriptionMap = subscriptionInfo.symbolSubscriptionMap;
        symbolSubscriptionMap.clear();
        boolean hasContext = messageValidator.getMessageVersion() <= 6;
        for (int count = readCount(messageValidator); count > 0; --count) {
            SymbolId symbolId = new SymbolId();
            SymbolIdSerializer.deserialize(messageValidator, symbolId, hasContext);
            symbolSubscriptionMap.put(symbolId, readSubscriptionCount(messageValidator));
        }

        Map<Integer, Integer> tableSubscriptionMap = subscriptionInfo.tableSubscriptionMap;
        tableSubscriptionMap.clear();
        for (int count = readCount(messageValidator); count > 0; --count) {
            int tableNumber = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
            tableSubscriptionMap.put(tableNumber, readSubscriptionCount(messageValidator));
        }
    }

    private static int readCount(MessageValidator messageValidator) throws MiddlewareException {
        return messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
    }

    private static int readSubscriptionCount(MessageValidator messageValidator) throws MiddlewareException {
        return (int) messageValidator.validateUnsignedBinaryIntegralInt(0L, Integer.MAX_VALUE, MessageHandler.Endian.ENDIAN_LITTLE);
    }
}
