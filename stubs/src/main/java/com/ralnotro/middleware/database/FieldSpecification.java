// Stands in for the messaging framework's FieldSpecification: one field of a database table as the server describes it.
package com.ralnotro.middleware.database;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * Layout (little-endian): field id u16, name string (u16 byte count + UTF-8), type u8, size u32.
 */
public class FieldSpecification
{
    public int fieldId;
    public String name = "";
    public short type;
    public long size;

    public FieldSpecification()
    {
    }

    public FieldSpecification(int fieldId, String name, short type, long size)
    {
        this.fieldId = fieldId;
        this.name = name;
        this.type = type;
        this.size = size;
    }

    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException
    {
        messageBuilder.appendUnsigned(fieldId, 2);
        messageBuilder.appendString(name);
        messageBuilder.appendUnsigned(type, 1);
        messageBuilder.appendUnsigned(size, 4);
    }

    public void deserialize(MessageValidator messageValidator) throws MiddlewareException
    {
        fieldId = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        name = messageValidator.validateString();
        type = messageValidator.validateUnsignedBinaryIntegralByte();
        size = messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE);
    }
}
