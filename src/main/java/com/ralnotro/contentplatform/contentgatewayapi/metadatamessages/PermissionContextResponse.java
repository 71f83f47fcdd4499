/*
 * Describes a response with a single optional field, identifier 1, whose custom helper decodes the
 * nested content into a MessageStorage. The nested content is parsed with
 * PermissionContextSerializer's field map, so the resulting storage holds a permission entry
 * sequence and a UserInfo. Readers fetch those with that serializer's field constants.
 */
package com.ralnotro.contentplatform.contentgatewayapi.metadatamessages;

import com.ralnotro.middleware.activbase.ContentType;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.ContentTypeHelperAdapter;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.MessageBase;
import com.ralnotro.middleware.genericmessage.MessageStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * Returns the user permission context.
 */
public class PermissionContextResponse extends MessageBase {
    
    public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
    // A MessageStorage deserialized with the fields of PermissionContextSerializer
    public static Field permissionContextField = new Field((short)1,
            new ContentTypeHelperAdapter<MessageStorage>(){
                // Ignores contentType and contentSize; decoding starts wherever the validator
                // currently stands and reads every field found in
                // PermissionContextSerializer.fieldsMap.
                public MessageStorage deserialize(MessageValidator validator, ContentType contentType, int contentSize) throws MiddlewareException {
                    new PermissionContextSerializer();
                    MessageStorage permissionContext = new MessageStorage();
                    permissionContext.deserialize(validator, PermissionContextSerializer.fieldsMap);
                    return permissionContext;
                }
            },
            FieldTraits.NonDefaultedOptionalTraits);

    static {
        // Without this registration, a MessageStorage decoded with this class's fieldsMap would
        // not recognise field 1.
        addField(fieldsMap, permissionContextField);
    }
}
