package com.ralnotro.contentplatform.contentgatewayapi.permission;

import com.ralnotro.contentplatform.contentgatewayapi.metadatamessages.PermissionEntrySerializer;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageBase;
import com.ralnotro.middleware.genericmessage.MessageStorage;
import com.ralnotro.middleware.genericmessage.contenttypehelpers.SequenceContentTypeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One permission: the fields that data carrying its permission id shows at each permission level,
 * and who may see them. Read with the fields of PermissionEntrySerializer.
 */
public class PermissionEntry
{
    public char                         permissionId;
    public String                       name = "";
    // Highest field id granted by any level of this entry.
    public char                         highestFieldId;
    /**
     * Closed user group id -> ids of the fields that members of that group see in addition to the
     * fields of the level they are granted.
     */
    public Map<Character, List<Character>> cugIdMap = new HashMap<Character, List<Character>>();
    public List<PermissionLevelInfo>    permissionLevelInfoList = new ArrayList<PermissionLevelInfo>();

    //============================================================================================
    public char getPermissionId()
    {
        return this.permissionId;
    }

    //============================================================================================
    /**
     * Reads the entry from a generic message. An absent field leaves the member as it was.
     */
    @SuppressWarnings("unchecked")
    public void deserializeGeneric(MessageValidator messageValidator) throws MiddlewareException
    {
        MessageStorage messageStorage = new MessageStorage();
        messageStorage.deserialize(messageValidator, PermissionEntrySerializer.fieldsMap);

        Character permissionId = (Character)messageStorage.get(PermissionEntrySerializer.permissionIdField);
        if (permissionId != null)
            this.permissionId = permissionId;
        String name = (String)messageStorage.get(PermissionEntrySerializer.nameField);
        if (name != null)
            this.name = name;
        Character highestFieldId = (Character)messageStorage.get(PermissionEntrySerializer.highestFieldIdField);
        if (highestFieldId != null)
            this.highestFieldId = highestFieldId;
        Map<Character, List<Character>> cugIdMap = (Map<Character, List<Character>>)messageStorage.get(
                PermissionEntrySerializer.cugIdMapField);
        if (cugIdMap != null)
            this.cugIdMap = cugIdMap;
        List<PermissionLevelInfo> permissionLevelInfoList = (List<PermissionLevelInfo>)messageStorage.get(
                PermissionEntrySerializer.permissionLevelInfoListField);
        if (permissionLevelInfoList != null)
            this.permissionLevelInfoList = permissionLevelInfoList;
    }

    //============================================================================================
    /**
     * What one permission level of an entry grants: the visible field ids, to users who hold the
     * entry's permission id at this level and for whom the permission expression holds (see
     * PermissionExpression for its syntax). The wire layout is a nested generic message
     * {1 UINT8 permissionLevel, 2 sequence of UINT16 fieldIdList, 3 STRING permissionExpression},
     * all fields optional.
     */
    public static class PermissionLevelInfo
    {
        public short            permissionLevel;
        public List<Character>  fieldIdList = new ArrayList<Character>();
        // Empty: no condition beyond holding the permission id at this level.
        public String           permissionExpression = "";

        /**
         * Reads the level info from a generic message. An absent field leaves the member as it
         * was.
         */
        @SuppressWarnings("unchecked")
        public void deserializeGeneric(MessageValidator messageValidator) throws MiddlewareException
        {
            MessageStorage messageStorage = new MessageStorage();
            messageStorage.deserialize(messageValidator, PermissionLevelInfoSerializer.fieldsMap);

            Short permissionLevel = (Short)messageStorage.get(PermissionLevelInfoSerializer.permissionLevelField);
            if (permissionLevel != null)
                this.permissionLevel = permissionLevel;
            List<Character> fieldIdList = (List<Character>)messageStorage.get(PermissionLevelInfoSerializer.fieldIdListField);
            if (fieldIdList != null)
                this.fieldIdList = fieldIdList;
            String permissionExpression = (String)messageStorage.get(PermissionLevelInfoSerializer.permissionExpressionField);
            if (permissionExpression != null)
                this.permissionExpression = permissionExpression;
        }
    }

    //============================================================================================
    /**
     * Field definitions of a PermissionLevelInfo.
     */
    public static class PermissionLevelInfoSerializer extends MessageBase
    {
        public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
        public static Field permissionLevelField = new Field((short)1, FieldType.UINT8, FieldTraits.NonDefaultedOptionalTraits);
        public static Field fieldIdListField = new Field((short)2,
                new SequenceContentTypeHelper(FieldType.UINT16),
                FieldTraits.NonDefaultedOptionalTraits);
        public static Field permissionExpressionField = new Field((short)3, FieldType.STRING, FieldTraits.NonDefaultedOptionalTraits);

        static
        {
            addField(fieldsMap, permissionLevelField);
            addField(fieldsMap, fieldIdListField);
            addField(fieldsMap, permissionExpressionField);
        }
    }
}
