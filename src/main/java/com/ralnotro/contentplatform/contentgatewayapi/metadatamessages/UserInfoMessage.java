/*
 * Describes a message whose one optional field, identifier 1, carries a single UserInfo. Its
 * adapter reads a little-endian unsigned length prefix of contentSize bytes and then lets
 * UserInfo.deserializeGeneric decode all user and permission fields from the validator.
 */
package com.ralnotro.contentplatform.contentgatewayapi.metadatamessages;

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
 * Returns the permission info associated with the userId.
 */
public class UserInfoMessage extends MessageBase {
    
    public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
    public static Field userInfoField = new Field((short)1,
            new ContentTypeHelperAdapter<UserInfo>(){
                // The validator must be positioned on the length prefix, and the UserInfo body
                // must follow it; the returned object is what the storage yields for
                // userInfoField.
                public UserInfo deserialize(MessageValidator validator, ContentType contentType, int contentSize) throws MiddlewareException {
                    validator.validateUnsignedBinaryIntegral(contentSize, MessageHandler.Endian.ENDIAN_LITTLE);
                    UserInfo userInfo = new UserInfo();
                    userInfo.deserializeGeneric(validator);
                    return userInfo;
                }
            },
            FieldTraits.NonDefaultedOptionalTraits);

    static {
        // Registration lets a MessageStorage decoded with this fieldsMap recognise identifier 1.
        addField(fieldsMap, userInfoField);
    }
}
