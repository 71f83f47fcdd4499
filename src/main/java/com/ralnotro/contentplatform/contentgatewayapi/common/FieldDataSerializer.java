/*
 * Reads and writes a FieldData as a length-prefixed byte block; deserialize sizes the target
 * buffer from the prefix before copying, and serialize writes only the bytes in use.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * The wire layout is the field list's byte count as a 32-bit little-endian integer, then the
 * bytes.
 */
public class FieldDataSerializer {

    public static void deserialize(MessageValidator messageValidator, FieldData fieldData) throws MiddlewareException {
        int length = (int) messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE);
        // setDataLength replaces the array only when it is too small, so a reused FieldData keeps
        // a larger array and only dataLength changes.
        fieldData.buffer.setDataLength(length);
        messageValidator.validateBytesCopy(length, fieldData.buffer.getBuffer(), 0);
    }

    /**
     * Only the first getDataLength bytes are written, even when the array is longer.
     */
    public static void serialize(MessageBuilder messageBuilder, FieldData fieldData) throws MiddlewareException {
        messageBuilder.appendUInt(fieldData.buffer.getDataLength(), MessageHandler.Endian.ENDIAN_LITTLE);
        messageBuilder.appendBytes(fieldData.buffer.getBuffer(), 0, fieldData.buffer.getDataLength());
    }
}
