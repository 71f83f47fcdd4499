/*
 * Period holds one bound of a time span as a type tag plus whichever payload that type needs, and
 * writes it to or reads it from a message. serialize writes the type id as an unsigned byte, then
 * only the field the type selects: nothing for now or infinity, a date time, a little-endian
 * 16-bit count, or a data point address. deserialize reads the same order back and fills only the
 * matching field, so the other public fields keep whatever values they already had.
 */
package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.DateTime;

/**
 * A period, which define a time span.
 */
public class Period {

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Period type defines how period type should be interpreted.
     */
    public PeriodType periodType = PeriodType.PERIOD_TYPE_NOW;

    /**
     * Date time
     */
    public DateTime dateTime = new DateTime();

    /**
     * Count
     */
    public int count;

    /**
     * Data point address
     */
    public DataPointAddress dataPointAddress = new DataPointAddress();

    /////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Serialize object to the message
     *
     * @param messageBuilder message builder
     * @throws MiddlewareException
     */
    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException {

        // The type id goes first so the reader knows which payload layout follows before reading
        // any more bytes.
        messageBuilder.appendUByte((short) periodType.getId());

        switch (periodType) {

            case PERIOD_TYPE_NOW:
            case PERIOD_TYPE_INFINITY:
                // nothing to serialize
                break;

            case PERIOD_TYPE_LOCAL_DATE_TIME:
            case PERIOD_TYPE_UTC_DATE_TIME:
                // The length limit passed depends on the message version: version 2 and above pass
                // true, older versions pass false.
                dateTime.serialize(messageBuilder, DateTime.getMaxSerializedLength(messageBuilder.getMessageVersion() >= 2));
                break;

            case PERIOD_TYPE_TRADING_DAY_COUNT:
            case PERIOD_TYPE_DATA_POINT_COUNT:
                // The cast to char keeps only the low 16 bits, so a count of 70000 is written as
                // 4464 (70000 - 65536).
                messageBuilder.appendUShort((char) count, MessageHandler.Endian.ENDIAN_LITTLE);
                break;

            case PERIOD_TYPE_DATA_POINT_ADDRESS:
                dataPointAddress.serialize(messageBuilder);
                break;

            default:
                throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER);
        }

    }

    /**
     * Deserialize object from the message
     *
     * @param messageValidator message validator
     * @throws MiddlewareException
     */
    public void deserialize(MessageValidator messageValidator) throws MiddlewareException {

        // fromId returns null for any id outside 0 to 6, which the check below turns into an
        // exception.
        periodType = PeriodType.fromId(messageValidator.validateUnsignedBinaryIntegralByte());

        // unknown period type id
        if (periodType == null) {
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER);
        }

        switch (periodType) {

            case PERIOD_TYPE_NOW:
            case PERIOD_TYPE_INFINITY:
                // nothing to deserialize
                break;

            case PERIOD_TYPE_LOCAL_DATE_TIME:
            case PERIOD_TYPE_UTC_DATE_TIME:
                // Unlike serialize, the read limit does not depend on the message version and
                // always uses the true variant.
                dateTime.deserialize(messageValidator, DateTime.getMaxSerializedLength(true));
                break;

            case PERIOD_TYPE_TRADING_DAY_COUNT:
            case PERIOD_TYPE_DATA_POINT_COUNT:
                // Reads back the two little-endian bytes written by serialize as an unsigned
                // value.
                count = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
                break;

            case PERIOD_TYPE_DATA_POINT_ADDRESS:
                dataPointAddress.deserialize(messageValidator);
                break;

            default:
                throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER);
        }

    }

}
