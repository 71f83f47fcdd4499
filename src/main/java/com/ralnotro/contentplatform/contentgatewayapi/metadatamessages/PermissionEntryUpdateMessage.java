/*
 * Describes a message with one optional field, identifier 1, that carries a full PermissionEntry
 * to create or update. The adapter reads a little-endian unsigned length prefix of contentSize
 * bytes and then hands the validator to PermissionEntry.deserializeGeneric, matching how entries
 * are decoded in the list and context messages.
 */
package com.ralnotro.contentplatform.contentgatewayapi.metadatamessages;

import com.ralnotro.contentplatform.contentgatewayapi.permission.PermissionEntry;
import com.ralnotro.middleware.activbase.ContentType;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.ContentTypeHelperAdapter;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.MessageBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Update/create a permission.
 */
public class PermissionEntryUpdateMessage extends MessageBase {
    
    public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
    // The permission entry to update or create.
    public static Field permissionEntryField = new Field((short)1,
            new ContentTypeHelperAdapter<PermissionEntry>(){
                // The validator must sit on the field's length prefix, and the entry body must
                // follow it directly, because deserializeGeneric reads from the position left
                // after the prefix.
                public PermissionEntry deserialize(MessageValidator validator, ContentType contentType, int contentSize) throws MiddlewareException {
                    validator.validateUnsignedBinaryIntegral(contentSize, MessageHandler.Endian.ENDIAN_LITTLE);
                    PermissionEntry permissionEntry = new PermissionEntry();
                    permissionEntry.deserializeGeneric(validator);
                    return permissionEntry;
                }
            },
            FieldTraits.NonDefaultedOptionalTraits);

    static {
        // The field is registered only after it has been built, since static initialization
        // follows textual order.
        addField(fieldsMap, permissionEntryField);
    }
}
