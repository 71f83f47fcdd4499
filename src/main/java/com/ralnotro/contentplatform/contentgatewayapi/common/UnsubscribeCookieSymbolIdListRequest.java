package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.List;

/**
 * Request '\u2105'. The wire layout is the subscription cookie as a 32-bit little-endian value, then
 * the SymbolIdList (SymbolIdListSerializer), with a context for each SymbolId at version 6 and
 * below.
 */
public class UnsubscribeCookieSymbolIdListRequest {

    public static void serialize(MessageBuilder messageBuilder, long subscriptionCookie, List<SymbolId> symbolIdList) throws MiddlewareException {
        messageBuilder.appendUInt(subscriptionCookie, MessageHandler.Endian.ENDIAN_LITTLE);
        SymbolIdListSerializer.serialize(messageBuilder, symbolIdList, messageBuilder.getMessageVersion() <= 6);
    }
}
