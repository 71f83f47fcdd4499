/*
 * Decodes a dynamic conflation message from its tagged layout into a caller-supplied
 * DynamicConflationInfo. DynamicConflationInfoMessage registers ten fields by id once. deserialize
 * fills a MessageStorage from the validator using that table, then copies values onto the target.
 * Optional values are copied only when present, so an absent one leaves whatever the target
 * already held.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.contentplatform.contentgatewayapi.ConflationType;
import com.ralnotro.contentplatform.contentgatewayapi.DynamicConflationInfo;
import com.ralnotro.contentplatform.contentgatewayapi.DynamicConflationTrigger;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageBase;
import com.ralnotro.middleware.genericmessage.MessageStorage;

import java.util.HashMap;
import java.util.Map;

public class DynamicConflationInfoSerializer {
    
    /**
     * Field ids 1 to 10 with their wire types. idealConflationInterval and conflationInterval are
     * unboxed below without a null check, so they rely on MandatoryTraits. Every other value is
     * null-checked or assigned as a boxed Long.
     */
    static class DynamicConflationInfoMessage extends MessageBase {
        public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
        
        static Field subscriptionCookie = new Field((short)1, FieldType.UINT32, FieldTraits.MandatoryTraits);
        static Field idealConflationInterval = new Field((short)2, FieldType.UINT32, FieldTraits.MandatoryTraits);
        static Field previousConflationInterval = new Field((short)3, FieldType.UINT32, FieldTraits.NonDefaultedOptionalTraits);
        static Field conflationInterval = new Field((short)4, FieldType.UINT32, FieldTraits.MandatoryTraits);
        static Field lastClientBandwidth = new Field((short)5, FieldType.UINT32, FieldTraits.NonDefaultedOptionalTraits);
        static Field clientBandwidthThreshold = new Field((short)6, FieldType.UINT32, FieldTraits.NonDefaultedOptionalTraits);
        static Field dynamicConflationTrigger = new Field((short)7, FieldType.UINT8, FieldTraits.NonDefaultedOptionalTraits);
        static Field idealConflationType = new Field((short)8, FieldType.UINT8, FieldTraits.MandatoryTraits);
        static Field conflationType = new Field((short)9, FieldType.UINT8, FieldTraits.MandatoryTraits);
        static Field lastClientHighTxQueueBytes = new Field((short)10, FieldType.UINT32, FieldTraits.NonDefaultedOptionalTraits);

        static 
        {
            addField(fieldsMap, subscriptionCookie);
            addField(fieldsMap, idealConflationInterval);
            addField(fieldsMap, previousConflationInterval);
            addField(fieldsMap, conflationInterval);
            addField(fieldsMap, lastClientBandwidth);
            addField(fieldsMap, clientBandwidthThreshold);
            addField(fieldsMap, dynamicConflationTrigger);
            addField(fieldsMap, idealConflationType);
            addField(fieldsMap, conflationType);
            addField(fieldsMap, lastClientHighTxQueueBytes);
        }
    }

    /**
     * The target comes before the validator here, the reverse of
     * ContentGatewayInfoMessageSerializer.deserialize.
     */
    public static void deserialize(DynamicConflationInfo dynamicConflationInfo, MessageValidator messageValidator) throws MiddlewareException
    {
        MessageStorage messageStorage = new MessageStorage();
        messageStorage.deserialize(messageValidator, DynamicConflationInfoMessage.fieldsMap);
        dynamicConflationInfo.subscriptionCookie = (Long)messageStorage.get(DynamicConflationInfoMessage.subscriptionCookie);
        // UINT32 values come back as Long, and intValue keeps only the low 32 bits. An interval
        // above Integer.MAX_VALUE wraps negative, so 3000000000 becomes -1294967296.
        dynamicConflationInfo.idealConflationInterval = ((Long)messageStorage.get(DynamicConflationInfoMessage.idealConflationInterval)).intValue();
        
        Long previousConflationInterval = (Long)messageStorage.get(DynamicConflationInfoMessage.previousConflationInterval);
        // If absent, the target keeps its previous interval rather than being reset.
        if(previousConflationInterval != null)
            dynamicConflationInfo.previousConflationInterval = previousConflationInterval.intValue();
        
        dynamicConflationInfo.conflationInterval = ((Long)messageStorage.get(DynamicConflationInfoMessage.conflationInterval)).intValue();
        
        Long lastClientBandwidth = (Long)messageStorage.get(DynamicConflationInfoMessage.lastClientBandwidth);
        // The bandwidth values skip intValue, so the whole unsigned 32-bit range is kept.
        if(lastClientBandwidth != null)
            dynamicConflationInfo.lastClientBandwidth = lastClientBandwidth;
        
        Long clientBandwidthThreshold = (Long)messageStorage.get(DynamicConflationInfoMessage.clientBandwidthThreshold);
        if(clientBandwidthThreshold != null)
            dynamicConflationInfo.clientBandwidthThreshold = clientBandwidthThreshold;
        
        Short dynamicConflationTrigger = (Short)messageStorage.get(DynamicConflationInfoMessage.dynamicConflationTrigger);
        // UINT8 arrives as Short, and byteValue maps 0..255 onto a signed byte before fromId looks
        // it up. For example, 200 becomes -56.
        if(dynamicConflationTrigger != null)
            dynamicConflationInfo.dynamicConflationTrigger = DynamicConflationTrigger.fromId(dynamicConflationTrigger.byteValue());
        
        Long lastClientHighTxQueueBytes = (Long)messageStorage.get(DynamicConflationInfoMessage.lastClientHighTxQueueBytes);
        if(lastClientHighTxQueueBytes != null)
            dynamicConflationInfo.lastClientHighTxQueueBytes = lastClientHighTxQueueBytes;
                       
        // The two conflation types are mapped the same way, through the signed byte passed to
        // ConflationType.fromId.
        Short conflationType = (Short)messageStorage.get(DynamicConflationInfoMessage.conflationType);
        if(conflationType != null)
            dynamicConflationInfo.conflationType = ConflationType.fromId(conflationType.byteValue());
        
        Short idealConflationType = (Short)messageStorage.get(DynamicConflationInfoMessage.idealConflationType);
        if(idealConflationType != null)
            dynamicConflationInfo.idealConflationType = ConflationType.fromId(idealConflationType.byteValue());
    }
}
