/*
 * Defines a message with one optional UINT16 field, identifier 1, naming the permission entry to
 * delete; the static block registers it in fieldsMap.
 */
package com.ralnotro.contentplatform.contentgatewayapi.metadatamessages;

import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Delete the permission identified by permissionId.
 */
public class PermissionEntryDeleteMessage extends MessageBase {
    
    public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
    // The identifier of the permission entry to be deleted.
    public static Field permissionIdField = new Field((short)1, FieldType.UINT16, FieldTraits.NonDefaultedOptionalTraits);

    static {
        // Runs after the field initializers above, so permissionIdField is non-null here.
        addField(fieldsMap, permissionIdField);
    }
}
