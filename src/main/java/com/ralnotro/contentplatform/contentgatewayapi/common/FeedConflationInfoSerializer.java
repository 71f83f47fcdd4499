/*
 * Reads a FeedConflationInfo from a tagged generic message. The field table in
 * FeedConflationInfoMessage drives decoding into a MessageStorage. Each tag is then fetched from
 * the storage, cast to its boxed type and stored on the passed object, which is updated in place.
 */
package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.contentplatform.contentgatewayapi.FeedConflationInfo;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageBase;
import com.ralnotro.middleware.genericmessage.MessageStorage;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes FeedConflationInfo, which always arrives in the tagged generic form: {1 UINT16
 * tableNumber, 2 UINT8 permissionLevel, 3 UINT32 conflationInterval, 4 UINT32
 * previousConflationInterval}; tags 1 to 3 are mandatory, tag 4 is optional.
 */
public class FeedConflationInfoSerializer {

    /**
     * Holds only the tag definitions; the static initializer registers all four in fieldsMap,
     * which deserialize uses to decode.
     */
    static class FeedConflationInfoMessage extends MessageBase {
        public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();

        static Field tableNumber = new Field((short)1, FieldType.UINT16, FieldTraits.MandatoryTraits);
        static Field permissionLevel = new Field((short)2, FieldType.UINT8, FieldTraits.MandatoryTraits);
        static Field conflationInterval = new Field((short)3, FieldType.UINT32, FieldTraits.MandatoryTraits);
        /**
         * The only optional tag, without a default, so get can return null for it; the mandatory
         * tags are cast and unboxed directly.
         */
        static Field previousConflationInterval = new Field((short)4, FieldType.UINT32, FieldTraits.NonDefaultedOptionalTraits);

        static {
            addField(fieldsMap, tableNumber);
            addField(fieldsMap, permissionLevel);
            addField(fieldsMap, conflationInterval);
            addField(fieldsMap, previousConflationInterval);
        }
    }

    /**
     * An absent previous interval keeps whatever value the passed object already held.
     */
    public static void deserialize(FeedConflationInfo feedConflationInfo, MessageValidator messageValidator) throws MiddlewareException {
        MessageStorage messageStorage = new MessageStorage();
        // Every get below reads from this storage, so the whole message must be decoded here
        // first.
        messageStorage.deserialize(messageValidator, FeedConflationInfoMessage.fieldsMap);
        // UINT16 comes back as Character, UINT8 as Short and UINT32 as Long.
        feedConflationInfo.tableNumber = (Character) messageStorage.get(FeedConflationInfoMessage.tableNumber);
        feedConflationInfo.permissionLevel = (Short) messageStorage.get(FeedConflationInfoMessage.permissionLevel);
        // intValue keeps the low 32 bits of the unsigned value, so 3000000000 is stored as
        // -1294967296; the same happens to the previous interval.
        feedConflationInfo.conflationInterval = ((Long) messageStorage.get(FeedConflationInfoMessage.conflationInterval)).intValue();

        // Kept boxed so an absent tag can be told apart from a real value before anything is
        // written.
        Long previousConflationInterval = (Long) messageStorage.get(FeedConflationInfoMessage.previousConflationInterval);
        if (previousConflationInterval != null)
            feedConflationInfo.previousConflationInterval = previousConflationInterval.intValue();
    }
}
