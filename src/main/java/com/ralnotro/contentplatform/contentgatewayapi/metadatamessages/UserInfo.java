/*
 * Extends UserRecord with a UserPermissionInfo and decodes a whole user record from a validator.
 * deserializeGeneric parses one MessageStorage with the nested UserInfoSerializer field map, then
 * copies each of the 19 field values into the inherited members by casting what the storage
 * returns. Field 4 has its own decoder, which reads a length prefix and then builds a
 * UserPermissionInfo from a second storage parsed with UserPermissionInfoSerializer's map. The
 * string-list fields override createContainer to return ArrayList, which is what lets the List
 * casts in deserializeGeneric succeed. PermissionContextSerializer and UserInfoMessage both create
 * UserInfo objects through this path.
 */
package com.ralnotro.contentplatform.contentgatewayapi.metadatamessages;

import com.ralnotro.contentplatform.contentgatewayapi.common.UserRecord;
import com.ralnotro.contentplatform.contentgatewayapi.permission.UserPermissionIdLevelInfo;
import com.ralnotro.contentplatform.contentgatewayapi.permission.UserPermissionInfo;
import com.ralnotro.middleware.activbase.ContentType;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.BinaryString;
import com.ralnotro.middleware.fieldtypes.Date;
import com.ralnotro.middleware.fieldtypes.UInt;
import com.ralnotro.middleware.genericmessage.ContentTypeHelperAdapter;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageBase;
import com.ralnotro.middleware.genericmessage.MessageStorage;
import com.ralnotro.middleware.genericmessage.contenttypehelpers.SequenceContentTypeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Permission information associated with a user.
 */
public class UserInfo extends UserRecord {
    // User permission info.
    public UserPermissionInfo userPermissionInfo;

    /**
     * The validator must sit at the start of the user's field block. All fields are optional: an
     * absent field leaves a null value behind, and most members are overwritten with that null.
     * Only updateId keeps its prior value when absent. A value whose runtime type does not match
     * its cast throws ClassCastException.
     */
    public void deserializeGeneric(MessageValidator messageValidator) throws MiddlewareException {
        MessageStorage messageStorage = new MessageStorage();
        // Decodes every field listed in UserInfoSerializer.fieldsMap into one storage; all later
        // reads are lookups against it, and none of them touches the validator again.
        messageStorage.deserialize(messageValidator, UserInfoSerializer.fieldsMap);
        // A string field arrives as String. Assignments follow the members' grouping, not the
        // numeric field order, and field 15, the password, is read second.
        userId = (String)messageStorage.get(UserInfoSerializer.userIdField);
        password = (BinaryString)messageStorage.get(UserInfoSerializer.passwordField);
        userType = (UInt)messageStorage.get(UserInfoSerializer.userTypeField);
        userFlags = (UInt)messageStorage.get(UserInfoSerializer.userFlagsField);
        // Holds whatever the field-4 decoder returned, so it is a UserPermissionInfo when the
        // field is present.
        userPermissionInfo = (UserPermissionInfo)messageStorage.get(UserInfoSerializer.userPermissionInfoField);
        // This cast holds because the sequence helper for field 5 builds an ArrayList through its
        // createContainer override.
        parentUserIdList = (List<String>)messageStorage.get(UserInfoSerializer.parentUserIdListField);
        serverIdList = (List<String>)messageStorage.get(UserInfoSerializer.serverIdListField);
        // ACTIV_DATE fields are cast to the middleware Date type, not java.util.Date.
        startDate = (Date)messageStorage.get(UserInfoSerializer.startDateField);
        expirationDate = (Date)messageStorage.get(UserInfoSerializer.expirationDateField);
        maxNumberOfConcurrentUsers = (UInt)messageStorage.get(UserInfoSerializer.maxNumberOfConcurrentUsersField);
        maxTxQueueBytes = (UInt)messageStorage.get(UserInfoSerializer.maxTxQueueBytesField);
        responseBlockHardLimit = (UInt)messageStorage.get(UserInfoSerializer.responseBlockHardLimitField);
        responseBlockQuota = (UInt)messageStorage.get(UserInfoSerializer.responseBlockQuotaField);
        subscriptionCookieQuota = (UInt)messageStorage.get(UserInfoSerializer.subscriptionCookieQuotaField);
        symbolSubscriptionQuota = (UInt)messageStorage.get(UserInfoSerializer.symbolSubscriptionQuotaField);
        allowedExecutableNamePatternList = (List<String>)messageStorage.get(UserInfoSerializer.allowedExecutableNamePatternListField);
        requiredSubLogonExecutableNamePatternList = (List<String>)messageStorage.get(UserInfoSerializer.requiredSubLogonExecutableNamePatternListField);
        allowedSubLogonExecutableNamePatternList = (List<String>)messageStorage.get(UserInfoSerializer.allowedSubLogonExecutableNamePatternListField);
        // Field 14 is UINT16, and its value comes back as a Character, a 16-bit unsigned Java
        // type.
        Character updateId = (Character)messageStorage.get(UserInfoSerializer.updateIdField);
        // The null check keeps the existing updateId when the message omits field 14, because
        // assigning a null Character to it would either fail or wipe it.
        if (null != updateId) {
            this.updateId = updateId;
        }
    }

    /**
     * Field definitions used to deserialize a UserInfo.
     */
    static class UserInfoSerializer extends MessageBase {
        
        /**
         * Maps field identifiers 1 through 19 to their Field objects; MessageStorage.deserialize
         * uses it to recognise and decode each incoming field.
         */
        public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
        // Uniquely identifies a user
        public static Field userIdField = new Field((short)1, FieldType.STRING, FieldTraits.NonDefaultedOptionalTraits);
        // User type.
        public static Field userTypeField = new Field((short)2, FieldType.ACTIV_UINT, FieldTraits.NonDefaultedOptionalTraits);
        // User flags.
        public static Field userFlagsField = new Field((short)3, FieldType.ACTIV_UINT, FieldTraits.NonDefaultedOptionalTraits);
        // User permission info.
        public static Field userPermissionInfoField = new Field((short)4,
                new ContentTypeHelperAdapter<UserPermissionInfo>(){
                    // Reads a little-endian unsigned length prefix of contentSize bytes, then
                    // parses the nested content into its own MessageStorage. It copies the
                    // permission-ID map and the closed user group ID list into a new
                    // UserPermissionInfo, and calls each setter only when that part is present, so
                    // an absent part leaves the object's own initial state.
                    public UserPermissionInfo deserialize(MessageValidator validator, ContentType contentType, int contentSize) throws MiddlewareException {
                        validator.validateUnsignedBinaryIntegral(contentSize, MessageHandler.Endian.ENDIAN_LITTLE);
                        UserPermissionInfo userPermissionInfo = new UserPermissionInfo();
                        MessageStorage messageStorage = new MessageStorage();
                        messageStorage.deserialize(validator, UserPermissionInfoSerializer.fieldsMap);
                        // UINT16 keys and elements decode as Character, hence Map<Character, ...>
                        // and List<Character>.
                        Map<Character, UserPermissionIdLevelInfo> permissionIdMap = (Map<Character, UserPermissionIdLevelInfo>)messageStorage.get(UserPermissionInfoSerializer.permissionIdMapField);
                        if (null != permissionIdMap) userPermissionInfo.setPermissionIdMap(permissionIdMap);
                        List<Character> cugIdList = (List<Character>)messageStorage.get(UserPermissionInfoSerializer.cugIdListField);
                        if (null != cugIdList) userPermissionInfo.setCugIdList(cugIdList);
                        return userPermissionInfo;
                    }
                },
                FieldTraits.NonDefaultedOptionalTraits);
        // Identifies a user's parent.
        public static Field parentUserIdListField = new Field((short)5,
                new SequenceContentTypeHelper(FieldType.STRING){
                    // Returning ArrayList makes the decoded sequence a List, which
                    // deserializeGeneric relies on when it casts parentUserIdList. The three
                    // name-pattern fields and the server list use the same override for the same
                    // reason.
                    public Collection<String> createContainer() {
                        return new ArrayList<String>();
                    }
                },
                FieldTraits.NonDefaultedOptionalTraits);
        // Start date.
        public static Field startDateField = new Field((short)6, FieldType.ACTIV_DATE, FieldTraits.NonDefaultedOptionalTraits);
        // Expiration date.
        public static Field expirationDateField = new Field((short)7, FieldType.ACTIV_DATE, FieldTraits.NonDefaultedOptionalTraits);
        // Maximum number of user sessions.
        public static Field maxNumberOfConcurrentUsersField = new Field((short)8, FieldType.ACTIV_UINT, FieldTraits.NonDefaultedOptionalTraits);
        // Maximum number of queued Tx bytes per user session.
        public static Field maxTxQueueBytesField = new Field((short)9, FieldType.ACTIV_UINT, FieldTraits.NonDefaultedOptionalTraits);
        // Hard limit on Rx block data size.
        public static Field responseBlockHardLimitField = new Field((short)10, FieldType.ACTIV_UINT, FieldTraits.NonDefaultedOptionalTraits);
        // Rx block data size quota.
        public static Field responseBlockQuotaField = new Field((short)11, FieldType.ACTIV_UINT, FieldTraits.NonDefaultedOptionalTraits);
        // Number of subscription cookies per user session.
        public static Field subscriptionCookieQuotaField = new Field((short)12, FieldType.ACTIV_UINT, FieldTraits.NonDefaultedOptionalTraits);
        // Number of subscribed symbols per user session.
        public static Field symbolSubscriptionQuotaField = new Field((short)13, FieldType.ACTIV_UINT, FieldTraits.NonDefaultedOptionalTraits);
        // Update identifier.
        public static Field updateIdField = new Field((short)14, FieldType.UINT16, FieldTraits.NonDefaultedOptionalTraits);
        // User password.
        public static Field passwordField = new Field((short)15, FieldType.ACTIV_BINARY_STRING, FieldTraits.NonDefaultedOptionalTraits);
        // List of server identifiers.
        public static Field serverIdListField = new Field((short)16,
                new SequenceContentTypeHelper(FieldType.STRING){
                    public Collection<String> createContainer() {
                        return new ArrayList<String>();
                    }
                },
                FieldTraits.NonDefaultedOptionalTraits);
        // List of allowed executable name patterns.
        public static Field allowedExecutableNamePatternListField = new Field((short)17,
                new SequenceContentTypeHelper(FieldType.STRING){
                    public Collection<String> createContainer() {
                        return new ArrayList<String>();
                    }
                },
                FieldTraits.NonDefaultedOptionalTraits);
        // List of executable name patterns requiring sub-logon.
        public static Field requiredSubLogonExecutableNamePatternListField = new Field((short)18,
                new SequenceContentTypeHelper(FieldType.STRING){
                    public Collection<String> createContainer() {
                        return new ArrayList<String>();
                    }
                },
                FieldTraits.NonDefaultedOptionalTraits);
        // List of executable name patterns allowed for sub-logon.
        public static Field allowedSubLogonExecutableNamePatternListField = new Field((short)19,
                new SequenceContentTypeHelper(FieldType.STRING){
                    public Collection<String> createContainer() {
                        return new ArrayList<String>();
                    }
                },
                FieldTraits.NonDefaultedOptionalTraits);
    
        static {
            // Static initializers run in textual order, so fieldsMap and all 19 fields exist
            // before they are registered here.
            addField(fieldsMap, userIdField);
            addField(fieldsMap, userTypeField);
            addField(fieldsMap, userFlagsField);
            addField(fieldsMap, userPermissionInfoField);
            addField(fieldsMap, parentUserIdListField);
            addField(fieldsMap, startDateField);
            addField(fieldsMap, expirationDateField);
            addField(fieldsMap, maxNumberOfConcurrentUsersField);
            addField(fieldsMap, maxTxQueueBytesField);
            addField(fieldsMap, responseBlockHardLimitField);
            addField(fieldsMap, responseBlockQuotaField);
            addField(fieldsMap, subscriptionCookieQuotaField);
            addField(fieldsMap, symbolSubscriptionQuotaField);
            // updateId and password are registered with identifiers 14 and 15; the identifiers,
            // not the position in this list, tie them to incoming data.
            addField(fieldsMap, updateIdField);
            addField(fieldsMap, passwordField);
            addField(fieldsMap, serverIdListField);
            addField(fieldsMap, allowedExecutableNamePatternListField);
            addField(fieldsMap, requiredSubLogonExecutableNamePatternListField);
            // A field left out of this block would not be recognised during decoding, and its
            // member would stay null.
            addField(fieldsMap, allowedSubLogonExecutableNamePatternListField);
        }
    }
}
