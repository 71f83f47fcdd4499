// Stands in for the messaging framework's IndexSpecification: one index of a database table, the fields it is keyed on.
package com.ralnotro.middleware.database;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout (little-endian): index id u16, name string (u16 byte count + UTF-8), field count u16, then each field id u16.
 */
public class IndexSpecification
{
    public int id;
    public String name = "";
    public List<Integer> fieldIdList = new ArrayList<Integer>();

    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException
    {
        messageBuilder.appendUnsigned(id, 2);
        messageBuilder.appendString(name);
        if (fieldIdList.size() > 0xFFFF)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "too many fields");
        messageBuilder.appendUnsigned(fieldIdList.size(), 2);
        for (int fieldId : fieldIdList)
            messageBuilder.appendUnsigned(fieldId, 2);
    }

    /** Replaces this index's contents with the one read. */
    public void deserialize(MessageValidator messageValidator) throws MiddlewareException
    {
        id = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        name = messageValidator.validateString();
        int count = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        fieldIdList.clear();
        for (int i = 0; i < count; ++i)
            fieldIdList.add((int) messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE));
    }
}
