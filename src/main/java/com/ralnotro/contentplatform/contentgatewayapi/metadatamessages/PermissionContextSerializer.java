/*
 * Supplies the field map for decoding a permission context: identifier 1 is a sequence of
 * PermissionEntry objects and identifier 2 is one UserInfo. Both decoders first consume a
 * little-endian unsigned integer of contentSize bytes and then pass the validator to the object's
 * own deserializeGeneric. PermissionContextResponse reads fieldsMap to decode its nested storage,
 * and callers use the two field constants to pull values out of it.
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
 * Helper MessageBase to serialize the Sequence of PermissionEntry and the associated UserInfo. 
 */
public class PermissionContextSerializer extends MessageBase {
    
    public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
    // List of permission entries
    public static Field permissionEntryListField = new Field((short)1,
            new SequenceContentTypeHelper(new ContentTypeHelperAdapter<PermissionEntry>(){
                // SequenceContentTypeHelper calls this once per element; the length read moves the
                // validator past each element's prefix so deserializeGeneric starts at the entry's
                // own content.
                public PermissionEntry deserialize(MessageValidator validator, ContentType contentType, int contentSize) throws MiddlewareException {
                    validator.validateUnsignedBinaryIntegral(contentSize, MessageHandler.Endian.ENDIAN_LITTLE);
                    PermissionEntry permissionEntry = new PermissionEntry();
                    permissionEntry.deserializeGeneric(validator);
                    return permissionEntry;
                }
            }),
            FieldTraits.NonDefaultedOptionalTraits);
    // User information
    public static Field userInfoField = new Field((short)2,
            new ContentTypeHelperAdapter<UserInfo>(){
                // Uses the same prefix-then-body pattern for a single UserInfo, which fills itself
                // from UserInfoSerializer's fields.
                public UserInfo deserialize(MessageValidator validator, ContentType contentType, int contentSize) throws MiddlewareException {
                    validator.validateUnsignedBinaryIntegral(contentSize, MessageHandler.Endian.ENDIAN_LITTLE);
                    UserInfo userInfo = new UserInfo();
                    userInfo.deserializeGeneric(validator);
                    return userInfo;
                }
            },
            FieldTraits.NonDefaultedOptionalTraits);

    static {
        // Both fields must be registered before any decoding, which the static block guarantees
        // because it runs when the class is first initialised.
        addField(fieldsMap, permissionEntryListField);
        addField(fieldsMap, userInfoField);
    }

 
}
