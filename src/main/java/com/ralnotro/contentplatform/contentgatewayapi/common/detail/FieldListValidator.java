package com.ralnotro.contentplatform.contentgatewayapi.common.detail;

import com.ralnotro.contentplatform.contentgatewayapi.common.FieldData;
import com.ralnotro.contentplatform.contentgatewayapi.common.UniversalFieldHelper;
import com.ralnotro.contentplatform.contentgatewayapi.common.messagebuilder.FieldHeaderDefinitions;
import com.ralnotro.contentplatform.contentgatewayapi.common.messagebuilder.FieldRuleDefinitions;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.FieldTypeFactory;
import com.ralnotro.middleware.fieldtypes.IFieldType;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Decodes field lists into per-field entries and keeps them across updates; iteration is in field
 * id order.
 * <p>
 * The wire layout of a field list is a sequence of fields up to the end of the FieldData; each
 * field is its header as a 16-bit little-endian value (FieldHeaderDefinitions: field id in bits
 * 0-13, bit 14 set when rules are present, bit 15 set when the field is undefined), then one rules
 * byte when rules are present (FieldRuleDefinitions: status in bits 0-2, bits 3-6 reserved,
 * bit 7 set for do-not-update), then, only when the field is defined, its value in the encoding of
 * the field's type in UniversalFieldHelper.g_universalFieldHelperList (one length byte, then the
 * body, as the fieldtypes classes read it). A field without rules has status 0 (valid) and may be
 * updated; an undefined field has no value and status Field.FIELD_STATUS_UNDEFINED.
 * </p>
 * A field list that fails to decode throws a MiddlewareException and changes nothing.
 */
public class FieldListValidator implements Iterable<FieldListValidator.Field> {

    /**
     * One field of the list.
     */
    public static class Field {
        /**
         * Universal field id.
         */
        public int fieldId;

        /**
         * Status from the field rules; 0 is valid. An undefined field has FIELD_STATUS_UNDEFINED,
         * beyond the statuses the rules carry.
         */
        public int fieldStatus;

        public static final int FIELD_STATUS_UNDEFINED = 8;

        /**
         * The value, or null when the field is undefined.
         */
        public IFieldType fieldType;

        /**
         * False when the rules say do-not-update.
         */
        private boolean shouldUpdate = true;
    }

    /**
     * Largest value body a length byte can announce.
     */
    private static final int MAX_VALUE_LENGTH = 0xFF;

    private final Map<Integer, Field> fieldMap = new TreeMap<Integer, Field>();

    /**
     * Ids that updates may change; null means all.
     */
    private BitSet updateOnlyFieldIds;

    /**
     * Replaces the fields held with those of the field list, do-not-update rules included. Later
     * updates may change any field.
     * 
     * @param fieldData The field list.
     * @throws MiddlewareException if the field list does not decode.
     */
    public void initialize(FieldData fieldData) throws MiddlewareException {
        replace(fieldData, null);
    }

    /**
     * Replaces the fields held with those of the field list, do-not-update rules included. Later
     * updates change only the fields whose ids are set in updateOnlyFieldIds (a copy is kept;
     * null means all).
     * 
     * @param fieldData The field list.
     * @param updateOnlyFieldIds Ids later updates may change.
     * @throws MiddlewareException if the field list does not decode.
     */
    public void initialize(FieldData fieldData, BitSet updateOnlyFieldIds) throws MiddlewareException {
        replace(fieldData, updateOnlyFieldIds);
    }

    /**
     * Sets every field the update carries, adding those not held yet, except fields whose rules
     * say do-not-update and fields outside the ids given to initialize. Fields the update does not
     * carry are kept; an undefined field in the update makes the held field undefined.
     * 
     * @param fieldData The field list update.
     * @throws MiddlewareException if the field list does not decode.
     */
    public void applyUpdate(FieldData fieldData) throws MiddlewareException {
        apply(fieldData, true);
    }

    /**
     * As applyUpdate, but only fields already held are set: no field is added or removed.
     * 
     * @param fieldData The field list update.
     * @throws MiddlewareException if the field list does not decode.
     */
    public void applyUpdateToExistingFieldsOnly(FieldData fieldData) throws MiddlewareException {
        apply(fieldData, false);
    }

    /**
     * The fields held, in field id order.
     */
    public Iterator<Field> iterator() {
        return Collections.unmodifiableCollection(fieldMap.values()).iterator();
    }

    private void replace(FieldData fieldData, BitSet updateOnlyFieldIds) throws MiddlewareException {
        List<Field> fieldList = decode(fieldData);

        fieldMap.clear();
        for (Field field : fieldList) {
            fieldMap.put(field.fieldId, field);
        }
        this.updateOnlyFieldIds = (updateOnlyFieldIds == null) ? null : (BitSet) updateOnlyFieldIds.clone();
    }

    private void apply(FieldData fieldData, boolean shouldAddFields) throws MiddlewareException {
        for (Field field : decode(fieldData)) {
            if (!field.shouldUpdate) {
                continue;
            }
            if (updateOnlyFieldIds != null && !updateOnlyFieldIds.get(field.fieldId)) {
                continue;
            }
            if (!shouldAddFields && !fieldMap.containsKey(field.fieldId)) {
                continue;
            }
            fieldMap.put(field.fieldId, field);
        }
    }

    /**
     * Decodes the whole field list before anything is changed, so a failure leaves the fields
     * held as they were.
     */
    private static List<Field> decode(FieldData fieldData) throws MiddlewareException {
        MessageValidator messageValidator = new MessageValidator(fieldData.buffer.getBuffer(), fieldData.buffer.getDataLength());
        List<Field> fieldList = new ArrayList<Field>();

        while (!messageValidator.isEndOfMessage()) {
            char fieldHeader = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
            Field field = new Field();
            field.fieldId = FieldHeaderDefinitions.getFieldId(fieldHeader);

            if (FieldHeaderDefinitions.isFieldRulesPresent(fieldHeader)) {
                short fieldRules = messageValidator.validateUnsignedBinaryIntegralByte();
                field.fieldStatus = FieldRuleDefinitions.getFieldStatus(fieldRules);
                field.shouldUpdate = FieldRuleDefinitions.shouldUpdateField(fieldRules);
            }

            if (FieldHeaderDefinitions.isFieldDefined(fieldHeader)) {
                field.fieldType = FieldTypeFactory.getInstance().create(getFieldType(field.fieldId));
                field.fieldType.deserialize(messageValidator, MAX_VALUE_LENGTH);
            } else {
                field.fieldStatus = Field.FIELD_STATUS_UNDEFINED;
            }
            fieldList.add(field);
        }
        return fieldList;
    }

    /**
     * The type of a field of the built-in universal field list; an id outside it is
     * STATUS_CODE_INVALID_PARAMETER.
     */
    private static short getFieldType(int fieldId) throws MiddlewareException {
        if (fieldId >= UniversalFieldHelper.g_universalFieldHelperList.length) {
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER, "unknown field id " + fieldId);
        }
        return UniversalFieldHelper.g_universalFieldHelperList[fieldId].type;
    }
}
