// Stands in for the messaging framework's MessageStorage: the values of a decoded generic message, by field.
package com.ralnotro.middleware.genericmessage;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.ContentType;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.HashMap;
import java.util.Map;

public class MessageStorage
{
    private final Map<Short, Object> values = new HashMap<Short, Object>();

    /**
     * Decodes one generic message. Fields missing from fieldsMap are skipped; a mandatory field
     * of fieldsMap that the message lacks is an error.
     */
    public void deserialize(MessageValidator messageValidator, Map<Short, Field> fieldsMap) throws MiddlewareException
    {
        values.clear();
        int count = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        for (int i = 0; i < count; ++i)
        {
            short id = (short) messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
            ContentType contentType = ContentType.fromId(messageValidator.validateUnsignedBinaryIntegralByte());
            Field field = fieldsMap.get(id);
            if (field == null)
            {
                skip(messageValidator, contentType);
                continue;
            }
            ContentTypeHelper helper = field.getContentTypeHelper();
            if (helper.getContentType() != contentType)
                throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER, "field " + id + " is not of type " + contentType);
            values.put(id, helper.deserialize(messageValidator, contentType, 0));
        }
        for (Field field : fieldsMap.values())
        {
            if (field.getTraits().isMandatory() && !values.containsKey(field.getId()))
                throw new MiddlewareException(StatusCode.STATUS_CODE_UNDEFINED_FIELD, "mandatory field " + field.getId() + " missing");
        }
    }

    /** The decoded value, or null when the field was absent. */
    public Object get(Field field)
    {
        return values.get(field.getId());
    }

    /** Reads past one content of an unknown field. */
    static void skip(MessageValidator messageValidator, ContentType contentType) throws MiddlewareException
    {
        switch (contentType)
        {
        case SEQUENCE:
        {
            ContentType elementType = ContentType.fromId(messageValidator.validateUnsignedBinaryIntegralByte());
            for (long i = messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE); i > 0; --i)
                skip(messageValidator, elementType);
            break;
        }
        case ASSOCIATED_SEQUENCE:
        {
            ContentType keyType = ContentType.fromId(messageValidator.validateUnsignedBinaryIntegralByte());
            ContentType valueType = ContentType.fromId(messageValidator.validateUnsignedBinaryIntegralByte());
            for (long i = messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE); i > 0; --i)
            {
                skip(messageValidator, keyType);
                skip(messageValidator, valueType);
            }
            break;
        }
        case MESSAGE:
            new MessageStorage().deserialize(messageValidator, new HashMap<Short, Field>());
            break;
        default:
            FieldType.valueOf(contentType.name()).getContentTypeHelper().deserialize(messageValidator, contentType, 0);
        }
    }
}
