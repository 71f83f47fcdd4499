// Stands in for the Content Gateway's field list encoding: writes fields in the layout common.detail.FieldListValidator reads.
package com.ralnotro.contentplatform.standin;

import com.ralnotro.contentplatform.contentgatewayapi.common.FieldData;
import com.ralnotro.contentplatform.contentgatewayapi.common.UniversalFieldHelper;
import com.ralnotro.contentplatform.contentgatewayapi.common.messagebuilder.FieldHeaderDefinitions;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.Date;
import com.ralnotro.middleware.fieldtypes.DateTime;
import com.ralnotro.middleware.fieldtypes.FieldTypeEnum;
import com.ralnotro.middleware.fieldtypes.Rational;
import com.ralnotro.middleware.fieldtypes.TextString;
import com.ralnotro.middleware.fieldtypes.UInt;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.SortedMap;

/**
 * Field values are held as text and written in the encoding of the type that
 * UniversalFieldHelper.g_universalFieldHelperList gives their field id: text as it is, prices as
 * decimals ("145.20"), integers, dates ("2026-12-17") and dates with times ("2026-12-17 15:59:58").
 */
public class FieldListEncoder
{
    /**
     * The field list of fields (field id to value) as FieldData: the fields with the given ids, in
     * that order, an id without a value as an undefined field; every field when fieldIds is null.
     */
    public static FieldData encode(SortedMap<Integer, String> fields, Collection<Integer> fieldIds) throws MiddlewareException
    {
        MessageBuilder messageBuilder = new MessageBuilder();
        for (int fieldId : fieldIds == null ? fields.keySet() : fieldIds)
        {
            String value = fields.get(fieldId);
            messageBuilder.appendUShort(FieldHeaderDefinitions.getFieldHeader(fieldId, value != null), MessageHandler.Endian.ENDIAN_LITTLE);
            if (value != null)
                appendValue(messageBuilder, fieldId, value);
        }
        FieldData fieldData = new FieldData();
        fieldData.buffer.setDataLength(messageBuilder.getLength());
        System.arraycopy(messageBuilder.getMessage(), 0, fieldData.buffer.getBuffer(), 0, messageBuilder.getLength());
        return fieldData;
    }

    /** A value its field's type cannot take is STATUS_CODE_INVALID_PARAMETER. */
    private static void appendValue(MessageBuilder messageBuilder, int fieldId, String value) throws MiddlewareException
    {
        FieldTypeEnum type = null;
        for (FieldTypeEnum each : FieldTypeEnum.values())
        {
            if (fieldId < UniversalFieldHelper.g_universalFieldHelperList.length && each.getId() == UniversalFieldHelper.g_universalFieldHelperList[fieldId].type)
                type = each;
        }
        try
        {
            switch (type)
            {
            case TEXT_STRING:
                TextString textString = new TextString();
                byte[] text = value.getBytes(StandardCharsets.ISO_8859_1);
                textString.set(text, 0, text.length);
                textString.serialize(messageBuilder);
                break;
            case RATIONAL:
                BigDecimal decimal = new BigDecimal(value);
                Rational rational = new Rational();
                rational.set(decimal.unscaledValue().longValueExact(), Rational.Denominator.values()[decimal.scale()]);
                rational.serialize(messageBuilder);
                break;
            case UINT:
                new UInt(Long.parseUnsignedLong(value)).serialize(messageBuilder);
                break;
            case DATE:
                LocalDate localDate = LocalDate.parse(value);
                Date date = new Date();
                date.set(localDate.getYear(), localDate.getMonthValue(), localDate.getDayOfMonth());
                date.serializeLengthAndBody(messageBuilder);
                break;
            case DATE_TIME:
                LocalDateTime t = LocalDateTime.parse(value.replace(' ', 'T'));
                new DateTime(t.getYear(), t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond())
                    .serialize(messageBuilder, DateTime.getMaxSerializedLength(false));
                break;
            default:
                throw new IllegalArgumentException();
            }
        }
        catch (RuntimeException e)
        {
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER, "field " + fieldId + " cannot take " + value);
        }
    }
}
