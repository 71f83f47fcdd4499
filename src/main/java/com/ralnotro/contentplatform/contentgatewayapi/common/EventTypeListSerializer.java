package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.List;

/**
 * The wire layout is a one-byte count, then each event type as one unsigned byte.
 */
public class EventTypeListSerializer {

    /**
     * Serializes an event type list to a MessageBuilder.
     * 
     * @param messageBuilder
     *            A message builder.
     * @param eventTypeList
     *            The event types to serialize; each must fit in 0..255.
     * @throws MiddlewareException
     *             if an error occurred during serialization.
     */
    public static void serialize(MessageBuilder messageBuilder, List<Short> eventTypeList) throws MiddlewareException {
        // The count is one unsigned byte, so the list must hold at most 255 event types.
        messageBuilder.appendUByte((short) eventTypeList.size());

        for (short eventType : eventTypeList) {
            messageBuilder.appendUByte(eventType);
        }
    }
}
