// Stands in for the messaging framework's SequenceContentTypeHelper: a sequence of values of one kind, read back as a List.
package com.ralnotro.middleware.genericmessage.contenttypehelpers;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.ContentType;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.ContentTypeHelper;
import com.ralnotro.middleware.genericmessage.FieldType;

import java.util.ArrayList;
import java.util.Collection;

public class SequenceContentTypeHelper extends ContentTypeHelper
{
    private final ContentTypeHelper elementHelper;

    public SequenceContentTypeHelper(FieldType elementType)
    {
        this(elementType.getContentTypeHelper());
    }

    public SequenceContentTypeHelper(ContentTypeHelper elementHelper)
    {
        this.elementHelper = elementHelper;
    }

    /** The container the decoded elements go into. */
    public Collection createContainer()
    {
        return new ArrayList<Object>();
    }

    @Override
    public ContentType getContentType()
    {
        return ContentType.SEQUENCE;
    }

    /** A sequence is its element type, the element count as an unsigned int, then the elements. */
    @Override
    public void serialize(MessageBuilder messageBuilder, Object value) throws MiddlewareException
    {
        Collection<?> elements = (Collection<?>) value;
        messageBuilder.appendUByte((short) elementHelper.getContentType().ordinal());
        messageBuilder.appendUInt(elements.size(), MessageHandler.Endian.ENDIAN_LITTLE);
        for (Object element : elements)
            elementHelper.serialize(messageBuilder, element);
    }

    @Override
    public Object deserialize(MessageValidator messageValidator, ContentType contentType, int contentSize) throws MiddlewareException
    {
        ContentType elementType = readType(messageValidator, elementHelper);
        Collection<Object> elements = createContainer();
        for (long i = messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE); i > 0; --i)
            elements.add(elementHelper.deserialize(messageValidator, elementType, 0));
        return elements;
    }

    /** Reads a content type and checks that helper reads it. */
    static ContentType readType(MessageValidator messageValidator, ContentTypeHelper helper) throws MiddlewareException
    {
        ContentType contentType = ContentType.fromId(messageValidator.validateUnsignedBinaryIntegralByte());
        if (contentType != helper.getContentType())
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER, contentType + " where " + helper.getContentType() + " was expected");
        return contentType;
    }
}
