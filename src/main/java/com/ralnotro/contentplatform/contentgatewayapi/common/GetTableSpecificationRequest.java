package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * Request '\u211d'. The wire layout is the permission level cutoff as one unsigned byte, the table
 * number as a 16-bit little-endian value, then the table version (0 to 3, the version part of a
 * table id) as one unsigned byte.
 */
public class GetTableSpecificationRequest {

    public static void serialize(MessageBuilder messageBuilder, short permissionLevel, char tableNumber, int tableVersion) throws MiddlewareException {
        messageBuilder.appendUByte(permissionLevel);
        messageBuilder.appendUShort(tableNumber, MessageHandler.Endian.ENDIAN_LITTLE);
        messageBuilder.appendUByte((short) tableVersion);
    }
}
