package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.List;

/**
 * The wire layout is a 16-bit little-endian count, then each field id as a 16-bit little-endian
 * value.
 */
public class FieldIdListSerializer {

    /**
     * Serializes a field id list to a MessageBuilder.
     * 
     * @param messageBuilder
     *            A message builder.
     * @param fieldIdList
     *            The field ids to serialize; each must fit in 14 bits.
     * @throws MiddlewareException
     *             if an error occurred during serialization.
     */
    public static void serialize(MessageBuilder messageBuilder, List<Integer> fieldIdList) throws MiddlewareException {
        // The count is a 16-bit value, so the list must hold at most 65535 ids.
        messageBuilder.appendUShort((char) fieldIdList.size(), MessageHandler.Endian.ENDIAN_LITTLE);

        for (int fieldId : fieldIdList) {
            messageBuilder.appendUShort((char) fieldId, MessageHandler.Endian.ENDIAN_LITTLE);
        }
    }
}
