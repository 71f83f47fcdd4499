// Stands in for the messaging framework's FieldTypeFactory: makes an empty value object for a wire field-type id.
package com.ralnotro.middleware.fieldtypes;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;

public class FieldTypeFactory
{
    private static final FieldTypeFactory instance = new FieldTypeFactory();

    private FieldTypeFactory()
    {
    }

    public static FieldTypeFactory getInstance()
    {
        return instance;
    }

    /** A new unset value of the type with this id (see FieldTypeEnum.getId). */
    public IFieldType create(short fieldTypeId) throws MiddlewareException
    {
        for (FieldTypeEnum type : FieldTypeEnum.values())
        {
            if (type.getId() != fieldTypeId)
                continue;
            switch (type)
            {
                case UINT:
                    return new UInt();
                case RATIONAL:
                    return new Rational();
                case DATE:
                    return new Date();
                case TIME:
                    return new Time();
                case DATE_TIME:
                    return new DateTime();
                case TEXT_STRING:
                    return new TextString();
                case TEXT_ARRAY:
                    return new TextArray();
                case BINARY_STRING:
                    return new BinaryString();
            }
        }
        throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER, "unknown field type " + fieldTypeId);
    }
}
