// Stands in for the messaging framework's ContentTypeHelperAdapter: a nested generic message that the caller decodes itself.
package com.ralnotro.middleware.genericmessage;

import com.ralnotro.middleware.activbase.ContentType;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

public abstract class ContentTypeHelperAdapter<T> extends ContentTypeHelper
{
    @Override
    public ContentType getContentType()
    {
        return ContentType.MESSAGE;
    }

    /** Writes the value, the field references of the nested message, as a generic message. */
    @Override
    public void serialize(MessageBuilder messageBuilder, Object value) throws MiddlewareException
    {
        MessageReference.serialize(messageBuilder, null, (FieldContainer[]) value);
    }

    @Override
    public abstract T deserialize(MessageValidator messageValidator, ContentType contentType, int contentSize) throws MiddlewareException;
}
