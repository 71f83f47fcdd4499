/*
 * Lists the fields of one permission entry. Identifiers 1 to 3 are scalars: a UINT16 identifier, a
 * string name and a UINT16 highest field identifier. Identifier 4 is a closed user group map, and
 * identifier 5 is a sequence of PermissionEntry.PermissionLevelInfo elements. PermissionEntry's
 * own decoding is expected to read these fields through this map, and all of them are optional and
 * non-defaulted.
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
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageBase;
import com.ralnotro.middleware.genericmessage.contenttypehelpers.AssociatedSequenceContentTypeHelper;
import com.ralnotro.middleware.genericmessage.contenttypehelpers.SequenceContentTypeHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * MessageBase helper to serialize a PermissionEntry.
 */
public class PermissionEntrySerializer extends MessageBase {
    
    public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
    // Permission identifier.
    public static Field permissionIdField = new Field((short)1, FieldType.UINT16, FieldTraits.NonDefaultedOptionalTraits);
    // Permission name.
    public static Field nameField = new Field((short)2, FieldType.STRING, FieldTraits.NonDefaultedOptionalTraits);
    // Highest field identifier.
    public static Field highestFieldIdField = new Field((short)3, FieldType.UINT16, FieldTraits.NonDefaultedOptionalTraits);
    // Map of closed user group identifiers.
    public static Field cugIdMapField = new Field((short)4,
             new AssociatedSequenceContentTypeHelper(FieldType.UINT16, new SequenceContentTypeHelper(FieldType.UINT16)),
             FieldTraits.NonDefaultedOptionalTraits);
    // Per-permission level info.
    public static Field permissionLevelInfoListField = new Field((short)5,
            new SequenceContentTypeHelper(new ContentTypeHelperAdapter<PermissionEntry.PermissionLevelInfo>(){
                // Like the entry decoders in the other messages, each level info reads its length
                // prefix first, then its body with its own deserializeGeneric.
                public PermissionEntry.PermissionLevelInfo deserialize(MessageValidator validator, ContentType contentType, int contentSize) throws MiddlewareException {
                    validator.validateUnsignedBinaryIntegral(contentSize, MessageHandler.Endian.ENDIAN_LITTLE);
                    PermissionEntry.PermissionLevelInfo permissionLevelInfo = new PermissionEntry.PermissionLevelInfo();
                    permissionLevelInfo.deserializeGeneric(validator);
                    return permissionLevelInfo;
                }
            }),
            FieldTraits.NonDefaultedOptionalTraits);

    static {
        // Static initializers run in textual order, so every field above is already built when it
        // is registered.
        addField(fieldsMap, permissionIdField);
        addField(fieldsMap, nameField);
        addField(fieldsMap, highestFieldIdField);
        // Field 4 uses an associated-sequence helper with UINT16 keys, and each key's value is
        // itself a UINT16 sequence.
        addField(fieldsMap, cugIdMapField);
        // Field 5 is added last; only registered identifiers are recognised during decoding.
        addField(fieldsMap, permissionLevelInfoListField);
    }
}
