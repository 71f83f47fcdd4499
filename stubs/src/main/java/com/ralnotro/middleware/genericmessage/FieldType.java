// Stands in for the messaging framework's FieldType: the plain field types of a generic message and how each is written.
package com.ralnotro.middleware.genericmessage;

import com.ralnotro.middleware.activbase.ContentType;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.activbase.Uuid;
import com.ralnotro.middleware.fieldtypes.BinaryString;
import com.ralnotro.middleware.fieldtypes.Date;
import com.ralnotro.middleware.fieldtypes.UInt;
import com.ralnotro.middleware.system.Address;

public enum FieldType
{
    UINT8, UINT16, UINT32, UINT64, INT32, BOOLEAN, STRING, ACTIV_UINT, ACTIV_DATE, ACTIV_BINARY_STRING, ADDRESS, UUID;

    private final ContentTypeHelper contentTypeHelper = new ScalarContentTypeHelper(ContentType.valueOf(name()));

    public ContentTypeHelper getContentTypeHelper()
    {
        return contentTypeHelper;
    }

    /**
     * Integers are little-endian of their width (UINT8 is read back as a Short, UINT16 as a
     * Character, the others as a Long); the ACTIV types use their own length and body.
     */
    private static class ScalarContentTypeHelper extends ContentTypeHelper
    {
        private static final MessageHandler.Endian LE = MessageHandler.Endian.ENDIAN_LITTLE;
        private final ContentType contentType;

        ScalarContentTypeHelper(ContentType contentType)
        {
            this.contentType = contentType;
        }

        @Override
        public ContentType getContentType()
        {
            return contentType;
        }

        @Override
        public void serialize(MessageBuilder messageBuilder, Object value) throws MiddlewareException
        {
            switch (contentType)
            {
            case UINT8:
                messageBuilder.appendUnsigned(toLong(value), 1);
                break;
            case UINT16:
                messageBuilder.appendUnsigned(toLong(value), 2);
                break;
            case UINT32:
            case INT32:
                messageBuilder.appendUnsigned(toLong(value), 4);
                break;
            case UINT64:
                messageBuilder.appendUnsigned(toLong(value), 8);
                break;
            case BOOLEAN:
                messageBuilder.appendBoolean((Boolean) value);
                break;
            case STRING:
                messageBuilder.appendString((String) value);
                break;
            case ACTIV_UINT:
                ((UInt) value).serialize(messageBuilder);
                break;
            case ACTIV_DATE:
                ((Date) value).serializeLengthAndBody(messageBuilder);
                break;
            case ACTIV_BINARY_STRING:
                ((BinaryString) value).serialize(messageBuilder);
                break;
            case ADDRESS:
                messageBuilder.appendUInt(((Address) value).getEndPointId(), LE);
                messageBuilder.appendUInt(((Address) value).getPortId(), LE);
                break;
            default:
                ((Uuid) value).serialize(messageBuilder);
            }
        }

        private static long toLong(Object value)
        {
            return value instanceof Character ? (Character) value : ((Number) value).longValue();
        }

        @Override
        public Object deserialize(MessageValidator messageValidator, ContentType contentType, int contentSize) throws MiddlewareException
        {
            switch (this.contentType)
            {
            case UINT8:
                return messageValidator.validateUnsignedBinaryIntegralByte();
            case UINT16:
                return messageValidator.validateUnsignedBinaryIntegralShort(LE);
            case UINT32:
                return messageValidator.validateUnsignedBinaryIntegralInt(LE);
            case INT32:
                return (long) (int) messageValidator.validateUnsignedBinaryIntegralInt(LE);
            case UINT64:
                return messageValidator.validateUnsignedBinaryIntegral(8, LE);
            case BOOLEAN:
                return messageValidator.validateBoolean();
            case STRING:
                return messageValidator.validateString();
            case ACTIV_UINT:
            {
                UInt uInt = new UInt();
                uInt.deserializeLengthAndBody(messageValidator, 8L);
                return uInt;
            }
            case ACTIV_DATE:
            {
                Date date = new Date();
                date.deserialize(messageValidator, Date.getMaxSerializedBodyLength());
                return date;
            }
            case ACTIV_BINARY_STRING:
            {
                BinaryString binaryString = new BinaryString();
                binaryString.deserialize(messageValidator, 255);
                return binaryString;
            }
            case ADDRESS:
                return new Address((int) messageValidator.validateUnsignedBinaryIntegralInt(LE), (int) messageValidator.validateUnsignedBinaryIntegralInt(LE));
            default:
                return Uuid.deserialize(messageValidator);
            }
        }
    }
}
