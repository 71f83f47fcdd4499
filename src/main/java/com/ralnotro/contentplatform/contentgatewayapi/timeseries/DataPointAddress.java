package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.DateTime;

/**
 * Message object representing address of a history data point
 * 
 */
public class DataPointAddress 
{
    /** Time stamp of the history data point */
    public DateTime dateTime = new DateTime();

    /** Sector number of the history data point */
    public long sectorNumber;
    
    /** Sequence number of the history data point */
    public char sequenceNumber;
    
    /** Internal flag */
    public char internalFlag;

    /**
     * Wire layout: DateTime, then sector number (unsigned int), sequence number and internal flag
     * (unsigned shorts), all little endian. deserialize must read in exactly this order.
     */
    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException
    {
        dateTime.serialize(messageBuilder, DateTime.getMaxSerializedLength(false));
        messageBuilder.appendUInt(sectorNumber, MessageHandler.Endian.ENDIAN_LITTLE);
        // The char type holds the unsigned 16-bit values, so the range 0..65535 fits without sign
        // problems.
        messageBuilder.appendUShort(sequenceNumber, MessageHandler.Endian.ENDIAN_LITTLE);
        messageBuilder.appendUShort(internalFlag, MessageHandler.Endian.ENDIAN_LITTLE);
    }

    public void deserialize(MessageValidator messageValidator) throws MiddlewareException
    {
        dateTime.deserialize(messageValidator, DateTime.getMaxSerializedLength(false));
        sectorNumber = messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE);
        sequenceNumber = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        internalFlag = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
    }
}
