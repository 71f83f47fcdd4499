package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.List;

/**
 * The wire layout is a one-byte count, then each table number as a 16-bit little-endian value.
 */
public class TableNumberListSerializer {

    /**
     * Serializes a table number list to a MessageBuilder.
     * 
     * @param messageBuilder
     *            A message builder.
     * @param tableNumberList
     *            The table numbers to serialize.
     * @throws MiddlewareException
     *             if an error occurred during serialization.
     */
    public static void serialize(MessageBuilder messageBuilder, List<Character> tableNumberList) throws MiddlewareException {
        // The count is one unsigned byte, so the list must hold at most 255 table numbers.
        messageBuilder.appendUByte((short) tableNumberList.size());

        for (char tableNumber : tableNumberList) {
            messageBuilder.appendUShort(tableNumber, MessageHandler.Endian.ENDIAN_LITTLE);
        }
    }
}
