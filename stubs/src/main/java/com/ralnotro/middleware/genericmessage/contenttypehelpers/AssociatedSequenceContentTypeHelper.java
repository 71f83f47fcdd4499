// Stands in for the messaging framework's AssociatedSequenceContentTypeHelper: a sequence of key and value pairs, read back as a Map.
package com.ralnotro.middleware.genericmessage.contenttypehelpers;

import com.ralnotro.middleware.activbase.ContentType;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.ContentTypeHelper;
import com.ralnotro.middleware.genericmessage.FieldType;

import java.util.LinkedHashMap;
import java.util.Map;

public class AssociatedSequenceContentTypeHelper extends ContentTypeHelper
{
    private final ContentTypeHelper keyHelper;
    private final ContentTypeHelper valueHelper;

    public AssociatedSequenceContentTypeHelper(FieldType keyType, ContentTypeHelper valueHelper)
    {
        this.keyHelper = keyType.getContentTypeHelper();
        this.valueHelper = valueHelper;
    }

    @Override
    public ContentType getContentType()
    {
        return ContentType.ASSOCIATED_SEQUENCE;
    }

    /** The key type, the value type, the pair count as an unsigned int, then each key and its value. */
    @Override
    public void serialize(MessageBuilder messageBuilder, Object value) throws MiddlewareException
    {
        Map<?, ?> map = (Map<?, ?>) value;
        messageBuilder.appendUByte((short) keyHelper.getContentType().ordinal());
        messageBuilder.appendUByte((short) valueHelper.getContentType().ordinal());
        messageBuilder.appendUInt(map.size(), MessageHandler.Endian.ENDIAN_LITTLE);
        for (Map.Entry<?, ?> entry : map.entrySet())
        {
            keyHelper.serialize(messageBuilder, entry.getKey());
            valueHelper.serialize(messageBuilder, entry.getValue());
        }
    }

    @Override
    public Object deserialize(MessageValidator messageValidator, ContentType contentType, int contentSize) throws MiddlewareException
    {
        ContentType keyType = SequenceContentTypeHelper.readType(messageValidator, keyHelper);
        ContentType valueType = SequenceContentTypeHelper.readType(messageValidator, valueHelper);
        Map<Object, Object> map = new LinkedHashMap<Object, Object>();
        for (long i = messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE); i > 0; --i)
        {
            Object key = keyHelper.deserialize(messageValidator, keyType, 0);
            map.put(key, valueHelper.deserialize(messageValidator, valueType, 0));
        }
        return map;
    }
}
