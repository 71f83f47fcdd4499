/*
 * Writes the client's FieldListValidator counters into an outgoing message, choosing the layout by
 * the builder's message version. Newer versions get a generic message carrying both counters as
 * optional UINT64 fields with ids 1 and 2. Older versions get a fixed layout of a version byte and
 * one little-endian value, and that layout carries only the constructor-call count.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldContainer;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects information about the ContentGatewayClient.
 */
public class ContentGatewayClientStats {
    public static void serialize(MessageBuilder builder, int numberOfFieldListValidatorConstructorCalls, int numberOfFieldListValidatorFailures) throws MiddlewareException {
        // protocol version 12 and later use the generic message format
        if (builder.getMessageVersion() >= 12) {
            serializeGeneric(builder, numberOfFieldListValidatorConstructorCalls, numberOfFieldListValidatorFailures);        
        }
        else {
            // The failure count is not passed on, so a builder below version 12 never receives it.
            serializeVersioned(builder, numberOfFieldListValidatorConstructorCalls);
        }
    }

    static private void serializeVersioned(MessageBuilder builder, int numberOfFieldListValidatorConstructorCalls) throws MiddlewareException {
        // Writes byte 1 and then the count, so a count of 5 yields 0x01 followed by 5 written
        // through appendULong in little-endian order.
        byte CURRENT_VERSION = 1;
        builder.appendUByte(CURRENT_VERSION);
        builder.appendULong(numberOfFieldListValidatorConstructorCalls, MessageHandler.Endian.ENDIAN_LITTLE);
    }

    static class Message {
        public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
        static Field numberOfFieldListValidatorConstructorCalls = new Field((short)1, FieldType.UINT64, FieldTraits.NonDefaultedOptionalTraits);
        static Field numberOfFieldListValidatorFailures = new Field((short)2, FieldType.UINT64, FieldTraits.NonDefaultedOptionalTraits);
    }
    static private void serializeGeneric(MessageBuilder builder, int numberOfFieldListValidatorConstructorCalls, int numberOfFieldListValidatorFailures) throws MiddlewareException {
        // Both int counts are widened to long for the UINT64 fields, which keeps their values; for
        // example 3 calls and 1 failure become field 1 = 3L and field 2 = 1L.
        MessageReference.serialize(builder, Message.fieldsMap, new FieldContainer[] {
            new Field.Reference(Message.numberOfFieldListValidatorConstructorCalls, (long)numberOfFieldListValidatorConstructorCalls),
            new Field.Reference(Message.numberOfFieldListValidatorFailures, (long)numberOfFieldListValidatorFailures) });     
    }   
}
