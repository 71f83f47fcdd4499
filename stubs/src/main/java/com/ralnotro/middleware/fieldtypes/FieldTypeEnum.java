// Stands in for the messaging framework's FieldTypeEnum: the value types, each with its wire id and its XML type name.
package com.ralnotro.middleware.fieldtypes;

public enum FieldTypeEnum
{
    UINT(1, "UInt"),
    RATIONAL(2, "Rational"),
    DATE(3, "Date"),
    TIME(4, "Time"),
    DATE_TIME(5, "DateTime"),
    TEXT_STRING(6, "TextString"),
    TEXT_ARRAY(7, "TextArray"),
    BINARY_STRING(8, "BinaryString");

    private final short id;
    private final String xmlName;

    FieldTypeEnum(int id, String xmlName)
    {
        this.id = (short) id;
        this.xmlName = xmlName;
    }

    /** The id that stands for this type on the wire. */
    public short getId()
    {
        return id;
    }

    /** Turns an XML type name such as "UInt" into its type; null for an unknown name. */
    public static FieldTypeEnum fromString(String xmlName)
    {
        for (FieldTypeEnum type : values())
        {
            if (type.xmlName.equals(xmlName))
                return type;
        }
        return null;
    }
}
