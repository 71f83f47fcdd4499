/*
 * Defines the generic-message field layout of a user's permission info as static Field objects
 * registered into fieldsMap, which a MessageStorage uses to look up each field by its number while
 * decoding. The permission-id map's value adapter decodes each nested UserPermissionIdLevelInfo
 * with a MessageStorage over the nested class's own fieldsMap, then copies the level list out of
 * it. Static initialization order matters here: each map is declared before the fields and the
 * static block that fill it.
 */
package com.ralnotro.contentplatform.contentgatewayapi.metadatamessages;

import com.ralnotro.contentplatform.contentgatewayapi.permission.UserPermissionIdLevelInfo;
import com.ralnotro.middleware.activbase.ContentType;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.ContentTypeHelperAdapter;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageBase;
import com.ralnotro.middleware.genericmessage.MessageStorage;
import com.ralnotro.middleware.genericmessage.contenttypehelpers.AssociatedSequenceContentTypeHelper;
import com.ralnotro.middleware.genericmessage.contenttypehelpers.SequenceContentTypeHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MessageBase helper to deserialize a UserPermissionInfo. The wire layout is a generic message
 * {1 associated sequence UINT16 permissionId -> nested generic message UserPermissionIdLevelInfo
 * {1 sequence of UINT8 permissionLevelList}, 2 sequence of UINT16 cugIdList}, all fields optional.
 */
public class UserPermissionInfoSerializer extends MessageBase {

    public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
    // Permission id -> the levels the user holds for it.
    public static Field permissionIdMapField = new Field((short)1,
            new AssociatedSequenceContentTypeHelper(FieldType.UINT16, new ContentTypeHelperAdapter<UserPermissionIdLevelInfo>(){
                @SuppressWarnings("unchecked")
                public UserPermissionIdLevelInfo deserialize(MessageValidator validator, ContentType contentType, int contentSize) throws MiddlewareException {
                    // Reads and discards the contentSize-byte little-endian value in front of the
                    // nested message, so that MessageStorage starts at the nested message's first
                    // field.
                    validator.validateUnsignedBinaryIntegral(contentSize, MessageHandler.Endian.ENDIAN_LITTLE);
                    UserPermissionIdLevelInfo userPermissionIdLevelInfo = new UserPermissionIdLevelInfo();
                    MessageStorage messageStorage = new MessageStorage();
                    // Referencing the nested class here initializes it, so its static block has
                    // registered permissionLevelListField before this map is used.
                    messageStorage.deserialize(validator, UserPermissionIdLevelInfoSerializer.fieldsMap);
                    // UINT8 elements decode as Short.
                    List<Short> permissionLevelList = (List<Short>)messageStorage.get(UserPermissionIdLevelInfoSerializer.permissionLevelListField);
                    // When the nested message omits the level list, the object keeps the list it
                    // was constructed with.
                    if (null != permissionLevelList) userPermissionIdLevelInfo.permissionLevelList = permissionLevelList;
                    return userPermissionIdLevelInfo;
                }
            }),
            FieldTraits.NonDefaultedOptionalTraits);
    // Closed user groups the user is a member of.
    public static Field cugIdListField = new Field((short)2, new SequenceContentTypeHelper(FieldType.UINT16), FieldTraits.NonDefaultedOptionalTraits);

    static {
        // Runs after fieldsMap and both fields are assigned, because static initializers run in
        // source order; moving this block above them would pass nulls to addField.
        addField(fieldsMap, permissionIdMapField);
        addField(fieldsMap, cugIdListField);
    }

    /**
     * Field definitions of a UserPermissionIdLevelInfo.
     */
    public static class UserPermissionIdLevelInfoSerializer extends MessageBase {

        public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
        // Permission levels held.
        public static Field permissionLevelListField = new Field((short)1, new SequenceContentTypeHelper(FieldType.UINT8), FieldTraits.NonDefaultedOptionalTraits);

        static {
            addField(fieldsMap, permissionLevelListField);
        }
    }
}
