/*
 * Builds the request that updates a client's conflation parameters as a generic field-based
 * message. The nested message class declares a single optional field, the bandwidth threshold, and
 * registers it in a static field map when the class is initialised. The serialize method then
 * writes that map together with a reference that binds the field to the caller's value.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.contentplatform.contentgatewayapi.ClientConflationParameters;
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

public class UpdateClientConflationParametersRequest {

    /**
     * The field map is static and filled once at class initialisation. Every request therefore
     * shares the same field definitions.
     */
    static class Message extends MessageBase {
        public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();

        /**
         * Field id 1 is an unsigned 32-bit value with non-defaulted optional traits.
         */
        static Field bandwidthThreshold = new Field(
                (short) 1,
                FieldType.UINT32,
                FieldTraits.NonDefaultedOptionalTraits);

        static {
            addField(fieldsMap, bandwidthThreshold);
        }
    }

    public static void serialize(MessageBuilder builder,
            ClientConflationParameters parameters) throws MiddlewareException {
        // The value is passed by reference from the parameters object. The field layout comes from
        // the shared map.
        MessageReference.serialize(builder, Message.fieldsMap,
                new FieldContainer[] { new Field.Reference(Message.bandwidthThreshold,
                        parameters.bandwidthThreshold) });
    }
}
