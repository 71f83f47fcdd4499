package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * The wire layout is a 16-bit little-endian table number, then an optional 4-byte context, then
 * the symbol string.
 */
public class SymbolIdSerializer {

    /**
     * Deserializes a SymbolId from a MessageValidator.
     * 
     * @param messageValidator
     *            A message validator.
     * @param symbolId
     *            The SymbolId object to hold the data.
     * @param hasContext
     *            whether a 4-byte context value precedes the symbol.
     * @throws MiddlewareException
     *             if an error occurred during validation.
     */
    public static void deserialize(MessageValidator messageValidator,
            SymbolId symbolId, boolean hasContext) throws MiddlewareException {

        symbolId.tableNumber = messageValidator
                .validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        // The context bytes are consumed but not stored.
        if (hasContext) {
            // Skip the context value.
            messageValidator.validateBytes(4);
        }
        symbolId.symbol = messageValidator.validateString();
    }

    /**
     * Deserializes a SymbolId from a MessageValidator.
     * 
     * @param messageValidator
     *            A message validator.
     * @param symbolId
     *            The SymbolId object to hold the data.
     * @param symbolStringBuilder
     *            Container to hold the deserialized symbol string.
     * @param hasContext
     *            whether a 4-byte context value precedes the symbol.
     * @throws MiddlewareException
     *             if an error occurred during validation.
     */
    public static void deserialize(MessageValidator messageValidator,
            SymbolId symbolId, StringBuilder symbolStringBuilder,
            boolean hasContext) throws MiddlewareException {

        symbolId.tableNumber = messageValidator
                .validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        if (hasContext) {
            // Skip the context value.
            messageValidator.validateBytes(4);
        }
        messageValidator.validateString(symbolStringBuilder);
    }

    /**
     * Serializes a SymbolId to a MessageBuilder.
     * 
     * @param messageBuilder
     *            A message builder.
     * @param symbolId
     *            The SymbolId to serialize
     * @param hasContext
     *            whether a context value is written before the symbol.
     * @throws MiddlewareException
     *             if an error occurred during serialization.
     */

    public static void serialize(MessageBuilder messageBuilder,
            SymbolId symbolId, boolean hasContext) throws MiddlewareException {

        messageBuilder.appendUShort(symbolId.tableNumber, MessageHandler.Endian.ENDIAN_LITTLE);
        if (hasContext) {
            // Writes 0xFFFFFFFF as the context value. Readers skip these 4 bytes.
            messageBuilder.appendUInt(4294967295L,
                    MessageHandler.Endian.ENDIAN_LITTLE);
        }
        messageBuilder.appendString(symbolId.symbol);
    }
}
