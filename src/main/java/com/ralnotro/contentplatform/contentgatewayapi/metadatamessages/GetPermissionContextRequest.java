/*
 * Defines the wire layout of a request with one optional string field, identifier 1, that carries
 * the user identifier; the static block registers it in the shared fieldsMap.
 */
package com.ralnotro.contentplatform.contentgatewayapi.metadatamessages;

import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Request the user building the entitlement context.
 */
public class GetPermissionContextRequest extends MessageBase {
    
    public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
    // User identifier
    public static Field userIdField = new Field((short)1, FieldType.STRING, FieldTraits.NonDefaultedOptionalTraits);

    static {
        // Static initializers run in textual order, so fieldsMap and userIdField already exist
        // when this registration runs.
        addField(fieldsMap, userIdField);
    }
}
