package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * The wire layout is the flags as a 16-bit little-endian value, the symbol id (SymbolIdSerializer,
 * with the 4-byte context up to message version 6), the request key (same encoding) only when
 * FLAG_REQUEST_KEY is set, the relationship id as a 16-bit little-endian value only when
 * FLAG_RELATIONSHIP_ID is set, the update id as a 16-bit little-endian value, the event type as
 * one unsigned byte, the permission id as a 16-bit little-endian value, the permission level
 * (PermissionLevelData.deserializePermissionLevel: one byte 0 or 1, level 1 followed by a delay
 * byte), then the field data (FieldDataSerializer).
 */
public class RecordUpdateSerializer {

    /**
     * Deserializes a RecordUpdate from a MessageValidator.
     * 
     * @param messageValidator
     *            A message validator.
     * @param recordUpdate
     *            The RecordUpdate to hold the data.
     * @throws MiddlewareException
     *             if an error occurred during validation.
     */
    public static void deserialize(MessageValidator messageValidator, RecordUpdate recordUpdate) throws MiddlewareException {
        deserializeHeader(messageValidator, recordUpdate);
        FieldDataSerializer.deserialize(messageValidator, recordUpdate.fieldData);
    }

    /**
     * Deserializes a RecordUpdate, putting the symbol of its symbol id in symbolStringBuilder
     * instead of symbolId.symbol, which is left unchanged.
     * 
     * @param messageValidator
     *            A message validator.
     * @param recordUpdate
     *            The RecordUpdate to hold the data.
     * @param symbolStringBuilder
     *            Container to hold the symbol string.
     * @throws MiddlewareException
     *             if an error occurred during validation.
     */
    public static void deserialize(MessageValidator messageValidator, RecordUpdate recordUpdate,
            StringBuilder symbolStringBuilder) throws MiddlewareException {
        deserializeHeader(messageValidator, recordUpdate, symbolStringBuilder);
        FieldDataSerializer.deserialize(messageValidator, recordUpdate.fieldData);
    }

    /**
     * Deserializes everything before the field data, which stays unread; fieldData is left
     * unchanged.
     * 
     * @param messageValidator
     *            A message validator.
     * @param recordUpdate
     *            The RecordUpdate to hold the data.
     * @throws MiddlewareException
     *             if an error occurred during validation.
     */
    public static void deserializeHeader(MessageValidator messageValidator, RecordUpdate recordUpdate) throws MiddlewareException {
        recordUpdate.flags = (short) messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        SymbolIdSerializer.deserialize(messageValidator, recordUpdate.symbolId, hasContext(messageValidator));
        deserializeRest(messageValidator, recordUpdate);
    }

    /**
     * As deserializeHeader, with the symbol of the symbol id put in symbolStringBuilder instead of
     * symbolId.symbol, which is left unchanged.
     * 
     * @param messageValidator
     *            A message validator.
     * @param recordUpdate
     *            The RecordUpdate to hold the data.
     * @param symbolStringBuilder
     *            Container to hold the symbol string.
     * @throws MiddlewareException
     *             if an error occurred during validation.
     */
    public static void deserializeHeader(MessageValidator messageValidator, RecordUpdate recordUpdate,
            StringBuilder symbolStringBuilder) throws MiddlewareException {
        recordUpdate.flags = (short) messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        SymbolIdSerializer.deserialize(messageValidator, recordUpdate.symbolId, symbolStringBuilder, hasContext(messageValidator));
        deserializeRest(messageValidator, recordUpdate);
    }

    /**
     * Up to message version 6 each symbol id carries a 4-byte context.
     */
    private static boolean hasContext(MessageValidator messageValidator) {
        return messageValidator.getMessageVersion() <= 6;
    }

    /**
     * Reads the part of the header after the symbol id. A key or id whose flag is clear is reset.
     */
    private static void deserializeRest(MessageValidator messageValidator, RecordUpdate recordUpdate) throws MiddlewareException {
        if ((recordUpdate.flags & RecordUpdate.FLAG_REQUEST_KEY) != 0) {
            SymbolIdSerializer.deserialize(messageValidator, recordUpdate.requestKey, hasContext(messageValidator));
        } else {
            recordUpdate.requestKey.reset();
        }
        if ((recordUpdate.flags & RecordUpdate.FLAG_RELATIONSHIP_ID) != 0) {
            recordUpdate.relationshipId = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        } else {
            recordUpdate.relationshipId = 0;
        }
        recordUpdate.updateId = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        recordUpdate.eventType = messageValidator.validateUnsignedBinaryIntegralByte();
        recordUpdate.permissionId = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        recordUpdate.permissionLevel = PermissionLevelData.deserializePermissionLevel(messageValidator, recordUpdate.permissionLevelData);
    }
}
