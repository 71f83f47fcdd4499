// Stands in for the messaging framework's Field: a tagged field of a generic message, with the helper for its content.
package com.ralnotro.middleware.genericmessage;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

public class Field
{
    private final short id;
    private final ContentTypeHelper contentTypeHelper;
    private final FieldTraits traits;

    public Field(short id, FieldType type, FieldTraits traits)
    {
        this(id, type.getContentTypeHelper(), traits);
    }

    public Field(short id, ContentTypeHelper contentTypeHelper, FieldTraits traits)
    {
        this.id = id;
        this.contentTypeHelper = contentTypeHelper;
        this.traits = traits;
    }

    public short getId()
    {
        return id;
    }

    public ContentTypeHelper getContentTypeHelper()
    {
        return contentTypeHelper;
    }

    public FieldTraits getTraits()
    {
        return traits;
    }

    /** A field with its value, to be written; a null value leaves an optional field out. */
    public static class Reference implements FieldContainer
    {
        private final Field field;
        private final Object value;

        public Reference(Field field, Object value)
        {
            this.field = field;
            this.value = value;
        }

        public boolean isPresent() throws MiddlewareException
        {
            if (value == null && field.traits.isMandatory())
                throw new MiddlewareException(StatusCode.STATUS_CODE_UNDEFINED_FIELD, "mandatory field " + field.id + " has no value");
            return value != null;
        }

        /** A field is its id, its content type, then its content. */
        public void serialize(MessageBuilder messageBuilder) throws MiddlewareException
        {
            messageBuilder.appendUShort((char) field.id, MessageBuilder.Endian.ENDIAN_LITTLE);
            messageBuilder.appendUByte((short) field.contentTypeHelper.getContentType().ordinal());
            field.contentTypeHelper.serialize(messageBuilder, value);
        }
    }
}
