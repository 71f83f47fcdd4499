/*
 * Decodes a relationship info list response into a caller's List<RelationshipInfo>, optionally
 * emptying it first. From message version 14 the whole list is one tagged field in
 * RelationshipInfoListMessage. That field is a sequence whose adapter decodes each element as its
 * own tagged message through RelationshipInfoMessage's field table. Older versions carry a
 * little-endian count followed by that many RelationshipInfo records, each read by
 * RelationshipInfo.deserialize.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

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
import com.ralnotro.middleware.genericmessage.contenttypehelpers.SequenceContentTypeHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetRelationshipInfoListResponse {

    public static void deserialize(MessageValidator messageValidator, List<RelationshipInfo> relationshipInfoList, boolean clearList) throws MiddlewareException
    {
        // With clearList false, decoded entries are appended after what the list already holds.
        // For example, two existing entries plus three decoded ones give five.
        if(clearList)
            relationshipInfoList.clear();
                            
        if(messageValidator.getMessageVersion() >= 14)
        {
            MessageStorage messageStorage = new MessageStorage();
            messageStorage.deserialize(messageValidator, RelationshipInfoListMessage.fieldsMap);
            // This is an unchecked cast. The elements are the RelationshipInfo objects built by
            // the adapter in RelationshipInfoListMessage.
            List<RelationshipInfo> deserializedRelationshipInfoList = (List<RelationshipInfo>)messageStorage.get(RelationshipInfoListMessage.relationshipInfoList);
            // The list field is optional; a response without it holds no relationships.
            if (deserializedRelationshipInfoList != null) {
                for (RelationshipInfo relationshipInfo : deserializedRelationshipInfoList) {
                    relationshipInfoList.add(relationshipInfo);
                }
            }
        }
        else
        {
            // The count is an unsigned 16-bit value, so it covers 0 to 65535 records. A count of
            // zero adds nothing.
            int count = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
            for(int i = 0; i < count; ++i)
            {
                RelationshipInfo relationshipInfo = new RelationshipInfo();
                relationshipInfo.deserialize(messageValidator);
                relationshipInfoList.add(relationshipInfo);
            }
        }
    }

    /**
     * Field table for a single list element: relationshipId and tableNumber are mandatory UINT16,
     * and the other three are optional.
     */
    public static class RelationshipInfoMessage extends MessageBase {
        public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
        
        static Field relationshipId = new Field((short)1, FieldType.UINT16, FieldTraits.MandatoryTraits); 
        static Field tableNumber = new Field((short)2, FieldType.UINT16, FieldTraits.MandatoryTraits); 
        static Field name = new Field((short)3, FieldType.STRING, FieldTraits.NonDefaultedOptionalTraits); 
        static Field codeIdentifier = new Field((short)4, FieldType.STRING, FieldTraits.NonDefaultedOptionalTraits); 
        static Field hasWatch = new Field((short)5, FieldType.BOOLEAN, FieldTraits.NonDefaultedOptionalTraits); 
        
        static
        {
            addField(fieldsMap, relationshipId);
            addField(fieldsMap, tableNumber);
            addField(fieldsMap, name);
            addField(fieldsMap, codeIdentifier);
            addField(fieldsMap, hasWatch);
        }                
    }

    static class RelationshipInfoListMessage extends MessageBase {
        public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
        
        /**
         * Each sequence element is a nested tagged message, so the adapter runs a fresh
         * MessageStorage per element against RelationshipInfoMessage.fieldsMap.
         */
        static Field relationshipInfoList = new Field((short)1, new SequenceContentTypeHelper(new ContentTypeHelperAdapter<RelationshipInfo>() {
            @Override
            public RelationshipInfo deserialize(MessageValidator messageValidator, ContentType contentType, int numberOfBytes) throws MiddlewareException {
                RelationshipInfo relationshipInfo = new RelationshipInfo();
                
                MessageStorage messageStorage = new MessageStorage();
                messageStorage.deserialize(messageValidator, RelationshipInfoMessage.fieldsMap);
                
                // UINT16 values are cast to Character, Java's unsigned 16-bit type, so ids up to
                // 65535 keep their value.
                Character relationshipId = (Character)messageStorage.get(RelationshipInfoMessage.relationshipId);
                if(relationshipId != null)
                    relationshipInfo.relationshipId = relationshipId;
                Character tableNumber = (Character)messageStorage.get(RelationshipInfoMessage.tableNumber);
                if(tableNumber != null)
                    relationshipInfo.tableNumber = tableNumber;
                // An absent optional field leaves whatever value a new RelationshipInfo starts
                // with.
                String name = (String)messageStorage.get(RelationshipInfoMessage.name);
                if(name != null)
                    relationshipInfo.name = name;
                String codeIdentifier = (String)messageStorage.get(RelationshipInfoMessage.codeIdentifier);
                if(codeIdentifier != null)
                    relationshipInfo.codeIdentifier = codeIdentifier;
                Boolean hasWatch = (Boolean)messageStorage.get(RelationshipInfoMessage.hasWatch);
                if(hasWatch != null)
                    relationshipInfo.hasWatch = hasWatch;
                
                return relationshipInfo;
            }
        }), FieldTraits.NonDefaultedOptionalTraits);
        
        static
        {
            addField(fieldsMap, relationshipInfoList);
        }                
    }
}
