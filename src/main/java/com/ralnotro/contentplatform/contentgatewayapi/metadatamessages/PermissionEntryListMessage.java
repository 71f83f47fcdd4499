/*
 * Describes a message whose only optional field, identifier 1, is a sequence of PermissionEntry
 * objects. SequenceContentTypeHelper decodes each element through the adapter below, which reads a
 * little-endian length prefix of contentSize bytes and then lets
 * PermissionEntry.deserializeGeneric read the entry body. The decoding matches the entry-list
 * field in PermissionContextSerializer.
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
import com.ralnotro.middleware.genericmessage.contenttypehelpers.SequenceContentTypeHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Returns the list of all permissions.
 */
public class PermissionEntryListMessage extends MessageBase {
    
    public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
    // Collection of PermissionEntry.
    public static Field permissionEntryListField = new Field((short)1,
            new SequenceContentTypeHelper(new ContentTypeHelperAdapter<PermissionEntry>(){
                // Runs once per element. The validator must be positioned on the element's length
                // prefix, and an empty sequence never calls this method.
                public PermissionEntry deserialize(MessageValidator validator, ContentType contentType, int contentSize) throws MiddlewareException {
                    validator.validateUnsignedBinaryIntegral(contentSize, MessageHandler.Endian.ENDIAN_LITTLE);
                    PermissionEntry permissionEntry = new PermissionEntry();
                    permissionEntry.deserializeGeneric(validator);
                    return permissionEntry;
                }
            }),
            FieldTraits.NonDefaultedOptionalTraits);

    static {
        // Registers the sequence field so that decoding with fieldsMap recognises identifier 1.
        addField(fieldsMap, permissionEntryListField);
    }
}
