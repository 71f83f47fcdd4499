/*
 * Writes ConflationParameters as a tagged generic message: the field table built once in
 * ConflationParametersMessage is passed to MessageReference.serialize together with the three
 * values.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.contentplatform.contentgatewayapi.ConflationParameters;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldContainer;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageBase;
import com.ralnotro.middleware.genericmessage.MessageReference;

import java.util.HashMap;
import java.util.Map;

/**
 * The wire layout is a generic message {1 UINT8 conflation type id (mandatory), 2 UINT32 interval
 * in milliseconds (left out when it is INVALID_CONFLATION_INTERVAL), 3 BOOLEAN
 * shouldEnableDynamicConflation (mandatory)}.
 */
public class ConflationParametersSerializer {

    /**
     * Holds only the tag definitions; its static initializer registers each Field in fieldsMap,
     * which serialize passes as the message layout.
     */
    static class ConflationParametersMessage extends MessageBase {
        public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();

        static Field type = new Field((short)1, FieldType.UINT8, FieldTraits.MandatoryTraits);
        /**
         * Optional without a default, which is why serialize can pass null for this tag to leave
         * it out.
         */
        static Field interval = new Field((short)2, FieldType.UINT32, FieldTraits.NonDefaultedOptionalTraits);
        static Field shouldEnableDynamicConflation = new Field((short)3, FieldType.BOOLEAN, FieldTraits.MandatoryTraits);

        static {
            addField(fieldsMap, type);
            addField(fieldsMap, interval);
            addField(fieldsMap, shouldEnableDynamicConflation);
        }
    }

    public static void serialize(MessageBuilder messageBuilder, ConflationParameters conflationParameters) throws MiddlewareException {
        // The mask turns the int into its unsigned 32-bit value for the UINT32 tag, so -2 becomes
        // 4294967294; the sentinel is tested before masking and becomes null instead.
        Long interval = conflationParameters.interval == ConflationParameters.INVALID_CONFLATION_INTERVAL
                ? null : Long.valueOf(conflationParameters.interval & 0xFFFFFFFFL);
        // The conflation type travels as its getId() cast to short in a UINT8 tag, so the id must
        // fit in 0..255.
        MessageReference.serialize(messageBuilder, ConflationParametersMessage.fieldsMap, new FieldContainer[] {
                new Field.Reference(ConflationParametersMessage.type, (short) conflationParameters.type.getId()),
                new Field.Reference(ConflationParametersMessage.interval, interval),
                new Field.Reference(ConflationParametersMessage.shouldEnableDynamicConflation, conflationParameters.shouldEnableDynamicConflation) });
    }
}
