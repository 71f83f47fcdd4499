/*
 * Defines a message with one optional string field, identifier 1, naming the user to delete; the
 * static block registers it in fieldsMap.
 */
package com.ralnotro.contentplatform.contentgatewayapi.metadatamessages;

import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Delete the user identified by userId.
 */
public class UserInfoDeleteMessage extends MessageBase {
    
    public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
    // The user identifier.
    public static Field userIdField = new Field((short)1, FieldType.STRING, FieldTraits.NonDefaultedOptionalTraits);

    static {
        // Runs after userIdField is initialised, because static initializers execute in source
        // order.
        addField(fieldsMap, userIdField);
    }
}
