// Stands in for the messaging framework's MessageBase: base of the classes that list the fields of a generic message.
package com.ralnotro.middleware.genericmessage;

import java.util.Map;

public class MessageBase
{
    protected static void addField(Map<Short, Field> fieldsMap, Field field)
    {
        fieldsMap.put(field.getId(), field);
    }
}
