// Stands in for the messaging framework's content type helper: writes and reads one kind of content in a generic message.
package com.ralnotro.middleware.genericmessage;

import com.ralnotro.middleware.activbase.ContentType;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

public abstract class ContentTypeHelper
{
    /** The content type written before the content. */
    public abstract ContentType getContentType();

    public abstract void serialize(MessageBuilder messageBuilder, Object value) throws MiddlewareException;

    /**
     * Reads one value. contentSize is the width of a length prefix in front of the content; this
     * format writes none, so it is 0.
     */
    public abstract Object deserialize(MessageValidator messageValidator, ContentType contentType, int contentSize) throws MiddlewareException;
}
