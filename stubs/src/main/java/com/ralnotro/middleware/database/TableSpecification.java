// Stands in for the messaging framework's TableSpecification: a database table's name and field list.
package com.ralnotro.middleware.database;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout (little-endian): name string (u16 byte count + UTF-8), field count u16, then each FieldSpecification.
 */
public class TableSpecification
{
    public String name = "";
    public List<FieldSpecification> fieldSpecificationList = new ArrayList<FieldSpecification>();

    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException
    {
        messageBuilder.appendString(name);
        if (fieldSpecificationList.size() > 0xFFFF)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_LENGTH, "too many fields");
        messageBuilder.appendUnsigned(fieldSpecificationList.size(), 2);
        for (FieldSpecification fieldSpecification : fieldSpecificationList)
            fieldSpecification.serialize(messageBuilder);
    }

    /** Replaces this table's contents with the one read. */
    public void deserialize(MessageValidator messageValidator) throws MiddlewareException
    {
        name = messageValidator.validateString();
        int count = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        fieldSpecificationList.clear();
        for (int i = 0; i < count; ++i)
        {
            FieldSpecification fieldSpecification = new FieldSpecification();
            fieldSpecification.deserialize(messageValidator);
            fieldSpecificationList.add(fieldSpecification);
        }
    }
}
