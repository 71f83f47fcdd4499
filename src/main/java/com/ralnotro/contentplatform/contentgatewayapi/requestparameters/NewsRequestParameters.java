/*
 * Holds the fields of a NEWS request and writes them into a message. Callers set the public
 * fields, then call serialize, which writes them in a fixed order. Each of the two dates is
 * written only when it is initialized. Reading a request back is not supported, so deserialize
 * throws.
 */
package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

import com.ralnotro.contentplatform.contentgatewayapi.common.FieldIdListSerializer;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.Date;
import com.ralnotro.middleware.service.SystemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains parameters which are specific to the NEWS request.
 *
 */
public class NewsRequestParameters implements IRequestParameters {
    //NEWS request flags
    public static final int FLAG_NONE = 0x0000;
    public static final int FLAG_SUBSCRIBE = 0x0001;
    public static final int FLAG_INCLUDE_EXPIRED = 0x0002;

    private static final short MAX_RECORDS_PER_RESPONSE = 64;

    /**
     * These bits of the date-flag byte tell the receiver which optional date bodies follow it;
     * with only the end date set, the byte is 0x0002 and only endDate is written.
     */
    private static final short NEWS_REQUEST_DATE_FLAG_START_DATE_INITIALIZED = 0x0001;
    private static final short NEWS_REQUEST_DATE_FLAG_END_DATE_INITIALIZED = 0x0002;


    public NewsRequestParameters() {
        numberOfRecords = 1;
        flags = FLAG_NONE;
        //	Options
        permissionLevel = 0xFF;

        //	Dates
        startDate = new Date();
        endDate = new Date();
    }

    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException {
        messageBuilder.appendUByte(SystemInfo.currentVersion1);

        // The flags are gathered before anything is written, but the byte itself goes out after
        // the query string.
        short dateFlags = 0;

        if (startDate.isInitialized()) {
            dateFlags |= NEWS_REQUEST_DATE_FLAG_START_DATE_INITIALIZED;
        }

        if (endDate.isInitialized()) {
            dateFlags |= NEWS_REQUEST_DATE_FLAG_END_DATE_INITIALIZED;
        }

        messageBuilder.appendString(query);
        messageBuilder.appendUByte(dateFlags);
        // Each date body is written only under the same isInitialized test that set its flag, so
        // the flag byte and the bodies after it stay in step.
        if (startDate.isInitialized()) {
            startDate.serializeLengthAndBody(messageBuilder);
        }
        if (endDate.isInitialized()) {
            endDate.serializeLengthAndBody(messageBuilder);
        }
        messageBuilder.appendString(startSymbol);
        // The record count goes out as a little-endian unsigned 16-bit value; being a char, it
        // already spans 0 to 65535.
        messageBuilder.appendUShort(numberOfRecords, MessageHandler.Endian.ENDIAN_LITTLE);
        FieldIdListSerializer.serialize(messageBuilder, fieldIdList);
        messageBuilder.appendUByte(flags);

        //	Options
        messageBuilder.appendUByte(permissionLevel);
        // Every request ends with the fixed value 64, written after the permission level.
        messageBuilder.appendUByte(MAX_RECORDS_PER_RESPONSE);
    }

    public void deserialize(MessageValidator messageValidator) throws MiddlewareException {
        throw new UnsupportedOperationException();
    }

    //	Identification
    /** A NEWS query specifying the search criteria */
    public String query;
    public String startSymbol = "";

    /** The number of records being requested */
    public char numberOfRecords;

    /** The field identifiers to include in the response */
    public List<Integer> fieldIdList = new ArrayList<Integer>();

    /** News request flags */
    public short flags;

    public short permissionLevel;

    //	Dates
    public Date startDate;
    public Date endDate;
}
