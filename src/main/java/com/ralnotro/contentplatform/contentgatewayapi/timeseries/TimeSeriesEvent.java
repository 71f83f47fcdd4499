/*
 * Decodes one time-series event record from a message into an event type, the inherited date-time
 * and a set of typed fields keyed by field id, and renders it as text. deserialize() clears the
 * object, reads a fixed header and the date-time, then reads each field header and lets the
 * factory-built field value read its own bytes; getField() and toString() then read the resulting
 * map.
 */
package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.contentplatform.contentgatewayapi.consts.FieldIds;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.DateTime;
import com.ralnotro.middleware.fieldtypes.FieldTypeFactory;
import com.ralnotro.middleware.fieldtypes.IFieldType;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Type = FIELD_SET_TYPE_TIME_SERIES_EVENT
 */
public class TimeSeriesEvent extends FieldsSet {
    short   timeSeriesEventType = (short)TimeSeriesEventType.TIME_SERIES_EVENT_TYPE_UNDEFINED.getValue();
    /**
     * A TreeMap keeps entries sorted by field id, so toString() lists fields in ascending id
     * order.
     */
    Map<Integer, IFieldType>    fieldCollection = new TreeMap<Integer, IFieldType>();

    @Override
    public FieldsSetType 
    getType() {
        return FieldsSetType.FIELD_SET_TYPE_TIME_SERIES_EVENT;
    }

    @Override
    public void reset() {
        super.reset();
        // Restores the undefined type and empties the map so that a reused object starts from a
        // blank state.
        timeSeriesEventType = (short)TimeSeriesEventType.TIME_SERIES_EVENT_TYPE_UNDEFINED.getValue();
        fieldCollection.clear();
    }

    /**
     * @return type of event
     */
    public short 
    getEventType() {
        return timeSeriesEventType;
    }

    /**
     * Returns field with given id if present in record
     * 
     * @param fieldId
     * @return field with given id or null
     */
    public IFieldType 
    getField(int fieldId) { 
        // Returns null when the record carried no field with this id.
        return fieldCollection.get(Integer.valueOf(fieldId));
    }

    /**
     * Deserialize
     * 
     * @param messageValidator the TimeSeriesEvent record
     * @throws MiddlewareException
     */
    @Override
    public void 
    deserialize(MessageValidator messageValidator) throws MiddlewareException {
        // Clears fields left from any record decoded earlier into this object, since the loop
        // below only adds entries.
        reset();

        // TimeSeriesEvent
        int flags = (int)messageValidator.validateUnsignedBinaryIntegral(2, MessageHandler.Endian.ENDIAN_LITTLE); // flags
        timeSeriesEventType = messageValidator.validateUnsignedBinaryIntegralByte();
        // The count is a single unsigned byte, so a record holds 0 to 255 field headers; with zero
        // the loop below is skipped.
        short fieldCount = messageValidator.validateUnsignedBinaryIntegralByte();

        // datetime
        dateTime.deserialize(messageValidator, DateTime.getMaxSerializedLength(false));

        for (short i = 0; i < fieldCount; ++i) {
            // TimeSeriesEventFieldHeader
            int fieldId = (int)messageValidator.validateUnsignedBinaryIntegral(2, MessageHandler.Endian.ENDIAN_LITTLE);
            short fieldType = messageValidator.validateUnsignedBinaryIntegralByte();
            short fieldLength = messageValidator.validateUnsignedBinaryIntegralByte();

            // field data
            IFieldType fieldValue = FieldTypeFactory.getInstance().create(fieldType);
            // The length from the field header tells the value how many bytes it may read.
            fieldValue.deserialize(messageValidator, fieldLength);

            // If an id repeats within a record, the later value replaces the earlier one.
            fieldCollection.put(Integer.valueOf(fieldId), fieldValue);
        }
    }

    @Override
    public String 
    toString() {
        return toString(",");
    }

    @Override
    public 
    String toString(String separator) {
        StringBuilder sb = new StringBuilder();

        sb.append(dateTime);
        sb.append(separator);

        // The event type is tested as a bit mask, so this marker appears whenever that bit is set,
        // whatever other bits are set.
        if ((timeSeriesEventType & TimeSeriesEventType.TIME_SERIES_EVENT_TYPE_FUTURE_ROLLING_FRONT_MONTH_CHANGE.getValue()) != 0) {
            sb.append("F");
            sb.append(separator);
        }

        Iterator<Map.Entry<Integer, IFieldType>> fieldIterator = fieldCollection.entrySet().iterator();

        while (fieldIterator.hasNext()) {
            Map.Entry<Integer, IFieldType> fieldEntry = fieldIterator.next();
            sb.append(FieldIds.getUniversalFieldName(fieldEntry.getKey()));
            sb.append(':');

            // A missing or uninitialized value still prints its name and colon, leaving the value
            // empty.
            if (fieldEntry.getValue() != null && fieldEntry.getValue().isInitialized()) {
                sb.append(fieldEntry.getValue().toString());
            }
            // The separator goes only between entries, so the output has no trailing separator,
            // e.g. "<dateTime>,A:1,B:2".
            if (fieldIterator.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
