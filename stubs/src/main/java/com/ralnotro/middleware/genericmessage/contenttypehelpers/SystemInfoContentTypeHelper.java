// Stands in for the messaging framework's SystemInfoContentTypeHelper: a SystemInfo as a nested generic message.
package com.ralnotro.middleware.genericmessage.contenttypehelpers;

import com.ralnotro.middleware.activbase.ContentType;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.ContentTypeHelper;
import com.ralnotro.middleware.service.SystemInfo;

public class SystemInfoContentTypeHelper extends ContentTypeHelper
{
    @Override
    public ContentType getContentType()
    {
        return ContentType.MESSAGE;
    }

    @Override
    public void serialize(MessageBuilder messageBuilder, Object value) throws MiddlewareException
    {
        ((SystemInfo) value).serializeGeneric(messageBuilder);
    }

    @Override
    public Object deserialize(MessageValidator messageValidator, ContentType contentType, int contentSize) throws MiddlewareException
    {
        SystemInfo systemInfo = new SystemInfo();
        systemInfo.deserializeGeneric(messageValidator);
        return systemInfo;
    }
}
