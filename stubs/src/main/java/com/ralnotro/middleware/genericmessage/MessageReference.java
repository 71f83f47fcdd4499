// Stands in for the messaging framework's MessageReference: writes a generic message from its field references.
package com.ralnotro.middleware.genericmessage;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.Map;

public class MessageReference
{
    /**
     * A generic message is the count of its fields as an unsigned short, then each field. The
     * references alone say what is written; fieldsMap is the message's field list, which a
     * reader needs and a writer does not.
     */
    public static void serialize(MessageBuilder messageBuilder, Map<Short, Field> fieldsMap, FieldContainer[] values) throws MiddlewareException
    {
        int count = 0;
        for (FieldContainer value : values)
        {
            if (value.isPresent())
                ++count;
        }
        messageBuilder.appendUShort((char) count, MessageBuilder.Endian.ENDIAN_LITTLE);
        for (FieldContainer value : values)
        {
            if (value.isPresent())
                value.serialize(messageBuilder);
        }
    }
}
