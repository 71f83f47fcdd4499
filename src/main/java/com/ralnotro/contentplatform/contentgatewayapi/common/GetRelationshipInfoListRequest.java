package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * Request '\u211f'. The wire layout is the table number as a 16-bit little-endian value (0 asks for
 * the realtime table's relationships).
 */
public class GetRelationshipInfoListRequest {

    public static void serialize(MessageBuilder messageBuilder, char tableNumber) throws MiddlewareException {
        messageBuilder.appendUShort(tableNumber, MessageHandler.Endian.ENDIAN_LITTLE);
    }
}
