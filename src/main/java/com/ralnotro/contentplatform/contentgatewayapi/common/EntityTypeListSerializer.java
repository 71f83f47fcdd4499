package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.List;

/**
 * The wire layout is a one-byte count, then each entity type as one unsigned byte.
 */
public class EntityTypeListSerializer {

    /**
     * Serializes an entity type list to a MessageBuilder.
     * 
     * @param messageBuilder
     *            A message builder.
     * @param entityTypeList
     *            The entity types to serialize; each must fit in 0..255.
     * @throws MiddlewareException
     *             if an error occurred during serialization.
     */
    public static void serialize(MessageBuilder messageBuilder, List<Integer> entityTypeList) throws MiddlewareException {
        // The count is one unsigned byte, so the list must hold at most 255 entity types.
        messageBuilder.appendUByte((short) entityTypeList.size());

        for (int entityType : entityTypeList) {
            messageBuilder.appendUByte((short) entityType);
        }
    }
}
