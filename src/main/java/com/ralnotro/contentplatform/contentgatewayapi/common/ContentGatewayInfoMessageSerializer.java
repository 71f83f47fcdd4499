/*
 * Decodes a content gateway info message into a caller-supplied ContentGatewayInfo, and the
 * validator's message version picks the layout. From version 11, deserialize hands off to
 * deserializeGeneric. That path decodes a tagged message through MessageStorage, using the field
 * table that ContentGatewayInfoMessage builds once, then copies each value onto the target. Older
 * messages go through deserializeVersioned, which reads a fixed sequence of values straight from
 * the validator. It adds reads as the version rises and sets fixed values for what a version
 * lacks.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.contentplatform.contentgatewayapi.ConflationInfo;
import com.ralnotro.contentplatform.contentgatewayapi.ConflationType;
import com.ralnotro.contentplatform.contentgatewayapi.ContentGatewayInfo;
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
import com.ralnotro.middleware.service.SystemInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentGatewayInfoMessageSerializer {
    /**
     * Field table for the tagged layout. Each static Field pairs a numeric id with a wire type or
     * adapter and optional traits. The static block registers all ten into fieldsMap, keyed by id,
     * and decoding is driven by that map. A new field therefore needs both a Field here and an
     * addField call.
     */
    static class ContentGatewayInfoMessage extends MessageBase {
        public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
        
        static Field flagsField = new Field((short)1, FieldType.UINT8, FieldTraits.NonDefaultedOptionalTraits); 
        /**
         * SystemInfo arrives as a nested value, so a custom adapter builds one instead of using a
         * plain FieldType.
         */
        static Field systemInfoField = new Field((short)2, new ContentTypeHelperAdapter<SystemInfo>() {
            @Override
            public SystemInfo deserialize(MessageValidator messageValidator, ContentType contentType, int numberOfBytes) throws MiddlewareException {

                // Leading length prefix; read only to advance past it.
                messageValidator.validateUnsignedBinaryIntegral(numberOfBytes, MessageHandler.Endian.ENDIAN_LITTLE);
                
                SystemInfo systemInfo = new SystemInfo();
                // The body uses SystemInfo's generic form, the same one the versioned path uses
                // from version 9.
                systemInfo.deserializeGeneric(messageValidator);
                
                return systemInfo;
           } 
        }, FieldTraits.NonDefaultedOptionalTraits);
        static Field versionField = new Field((short)3, FieldType.STRING, FieldTraits.NonDefaultedOptionalTraits);
        static Field serviceStateField = new Field((short)4, FieldType.UINT8, FieldTraits.NonDefaultedOptionalTraits);
        static Field isHistoryServiceAvailableField = new Field((short)5, FieldType.BOOLEAN, FieldTraits.NonDefaultedOptionalTraits);
        static Field isSymbolDirectoryServiceAvailableField = new Field((short)6, FieldType.BOOLEAN, FieldTraits.NonDefaultedOptionalTraits);
        static Field isNewsServerServiceAvailableField = new Field((short)7, FieldType.BOOLEAN, FieldTraits.NonDefaultedOptionalTraits);
        static Field isRequestIdInUpdatesAvailableField = new Field((short)8, FieldType.BOOLEAN, FieldTraits.NonDefaultedOptionalTraits);
        /**
         * Permission levels are a sequence of UINT8 items, which the generic path later casts to
         * List<Short>.
         */
        static Field permissionLevelListField = new Field((short)9, new SequenceContentTypeHelper(FieldType.UINT8), FieldTraits.NonDefaultedOptionalTraits);
        /**
         * Unlike systemInfoField, this adapter reads no length prefix before handing the validator
         * to ConflationInfo.deserializeGeneric.
         */
        static Field conflationInfoField = new Field((short)10, new ContentTypeHelperAdapter<ConflationInfo>() {
            @Override
            public ConflationInfo deserialize(MessageValidator messageValidator, ContentType contentType, int numberOfBytes) throws MiddlewareException {
                ConflationInfo conflationInfo = new ConflationInfo();
                conflationInfo.deserializeGeneric(messageValidator);
                
                return conflationInfo;
            } 
        }, FieldTraits.NonDefaultedOptionalTraits);
        
        static
        {
            addField(fieldsMap, flagsField);
            addField(fieldsMap, systemInfoField);
            addField(fieldsMap, versionField);
            addField(fieldsMap, serviceStateField);
            addField(fieldsMap, isHistoryServiceAvailableField);
            addField(fieldsMap, isSymbolDirectoryServiceAvailableField);
            addField(fieldsMap, isNewsServerServiceAvailableField);
            addField(fieldsMap, isRequestIdInUpdatesAvailableField);
            addField(fieldsMap, permissionLevelListField);
            addField(fieldsMap, conflationInfoField);
        }                
    }

    public static void deserialize(MessageValidator messageValidator, ContentGatewayInfo contentGatewayInfo) throws MiddlewareException {
        // For example, a version 10 message takes deserializeVersioned and a version 11 message
        // takes deserializeGeneric.
        if (messageValidator.getMessageVersion() >= 11)
            deserializeGeneric(messageValidator, contentGatewayInfo);
        else
            deserializeVersioned(messageValidator, contentGatewayInfo);
    }
    
    private static void deserializeGeneric(MessageValidator messageValidator, ContentGatewayInfo contentGatewayInfo) throws MiddlewareException
    {
        MessageStorage messageStorage = new MessageStorage();
        // Every tagged field is decoded here in one pass. The get calls below only read from this
        // storage, so their order is free, unlike the versioned path.
        messageStorage.deserialize(messageValidator, ContentGatewayInfoMessage.fieldsMap);
            
        // Each cast must match what the storage yields for its FieldType: Short for UINT8, Boolean
        // for BOOLEAN, String for STRING. A mismatch throws ClassCastException.
        contentGatewayInfo.flags = (Short)messageStorage.get(ContentGatewayInfoMessage.flagsField);
        contentGatewayInfo.systemInfo = (SystemInfo)messageStorage.get(ContentGatewayInfoMessage.systemInfoField);
        contentGatewayInfo.version = (String)messageStorage.get(ContentGatewayInfoMessage.versionField);
        contentGatewayInfo.serviceState = (Short)messageStorage.get(ContentGatewayInfoMessage.serviceStateField);
        contentGatewayInfo.isHistoryServiceAvailable = (Boolean)messageStorage.get(ContentGatewayInfoMessage.isHistoryServiceAvailableField);
        contentGatewayInfo.isSymbolDirectoryServiceAvailable = (Boolean)messageStorage.get(ContentGatewayInfoMessage.isSymbolDirectoryServiceAvailableField);
        contentGatewayInfo.isNewsServerServiceAvailable = (Boolean)messageStorage.get(ContentGatewayInfoMessage.isNewsServerServiceAvailableField);
        contentGatewayInfo.isRequestIdInUpdatesAvailable = (Boolean)messageStorage.get(ContentGatewayInfoMessage.isRequestIdInUpdatesAvailableField);
        contentGatewayInfo.permissionLevelList = (List<Short>)messageStorage.get(ContentGatewayInfoMessage.permissionLevelListField);
        contentGatewayInfo.conflationInfo = (ConflationInfo)messageStorage.get(ContentGatewayInfoMessage.conflationInfoField);
    }
    
    /**
     * Reads the pre-11 layout by position, so the order of reads below is the wire order and must
     * not change. For version 7 it reads SystemInfo via deserialize, three booleans, the
     * permission list, a flags byte and a version string, and conflationInfo is left as it was.
     */
    private static void deserializeVersioned(MessageValidator messageValidator, ContentGatewayInfo contentGatewayInfo) throws MiddlewareException
    {
        // From version 9 SystemInfo uses its generic encoding, while earlier versions use its
        // plain deserialize.
        if(messageValidator.getMessageVersion() >= 9)
        {
            contentGatewayInfo.systemInfo.deserializeGeneric(messageValidator);
        }
        else
        {
            contentGatewayInfo.systemInfo.deserialize(messageValidator);
        }
        
        // This layout carries no service state or request-id flag, so both get fixed values
        // instead of being read.
        contentGatewayInfo.serviceState = ContentGatewayInfo.SERVICE_STATE_NOT_SUPPORTED;
        contentGatewayInfo.isRequestIdInUpdatesAvailable = false;
        
        // The three availability booleans follow in this order: history, symbol directory, news
        // server.
        contentGatewayInfo.isHistoryServiceAvailable = messageValidator.validateBoolean();
        contentGatewayInfo.isSymbolDirectoryServiceAvailable = messageValidator.validateBoolean();
        contentGatewayInfo.isNewsServerServiceAvailable = messageValidator.validateBoolean();

        PermissionLevelListSerializer.deserialize(messageValidator, contentGatewayInfo.permissionLevelList, true);
        
        // Flags are one unsigned byte from version 5, and 0 before that.
        if(messageValidator.getMessageVersion() >= 5)
        {
            contentGatewayInfo.flags = messageValidator.validateUnsignedBinaryIntegralByte();
        }
        else
        {
            contentGatewayInfo.flags = 0;
        }
        
        // Versions below 6 carry no version string, so the literal "unknown" is set.
        if(messageValidator.getMessageVersion() >= 6)
        {
            contentGatewayInfo.version = messageValidator.validateString();
        }
        else
        {
            contentGatewayInfo.version = "unknown";
        }

        // Conflation info is read only from version 9. If decoding throws MiddlewareException, the
        // error is caught and the target gets no dynamic conflation and CONFLATION_TYPE_NONE, so
        // deserialize still returns normally.
        if(messageValidator.getMessageVersion() >= 9)
        {
            try
            {
                contentGatewayInfo.conflationInfo.deserializeGeneric(messageValidator);
            }
            catch(MiddlewareException e)
            {
                contentGatewayInfo.conflationInfo.isDynamicConflationAvailable = false;
                // This appends to the existing type list rather than replacing it.
                contentGatewayInfo.conflationInfo.conflationTypeList.add(ConflationType.CONFLATION_TYPE_NONE);
            }
        }
    }
}
