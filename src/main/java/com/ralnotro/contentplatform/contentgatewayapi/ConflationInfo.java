/*
 * Holds the conflation capabilities a Content Gateway server reports and fills them from a generic
 * message. deserializeGeneric reads every field through MessageStorage using the field table
 * declared in the nested ConflationInfoMessage. It then converts the wire types (short ids, long
 * intervals and nested long maps) into the public enum, Integer and Map forms through three
 * private static converters. Each converter returns a new empty collection when its field is
 * absent, so after deserialization the public lists and map are never null. The dynamic-conflation
 * flag is overwritten only when the message carries it; otherwise it keeps its previous value.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageBase;
import com.ralnotro.middleware.genericmessage.MessageStorage;
import com.ralnotro.middleware.genericmessage.contenttypehelpers.AssociatedSequenceContentTypeHelper;
import com.ralnotro.middleware.genericmessage.contenttypehelpers.SequenceContentTypeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConflationInfo {
    /**
     * The type of conflation supported by Content Gateway.
     */
    public List<ConflationType> conflationTypeList = new ArrayList<ConflationType>();

    /**
     * Is dynamic conflation available on this server.
     */
    public boolean isDynamicConflationAvailable;

    /**
     * Minimum update intervals that can be set for every conflation type in conflationTypeList.
     */
    public List<Integer> conflationIntervalList = new ArrayList<Integer>();

    /**
     * Minimum update interval per feed per permission level that can be set.
     * Map: Permission Level -> Map: TableNumber -> IntervalInMilliseconds
     */
    public Map<Short, Map<Character, Integer>> feedConflationIntervalMap = new HashMap<Short, Map<Character, Integer>>();
    
    /**
     * Replaces the public members from the message the validator reads. Only the field ids
     * registered in ConflationInfoMessage.fieldsMap by that class's static block are recognised,
     * so a new wire field must be added there before it can be read.
     */
    public void deserializeGeneric(MessageValidator validator) throws MiddlewareException {
        MessageStorage storage = new MessageStorage();
        storage.deserialize(validator, ConflationInfoMessage.fieldsMap);
        // The unchecked casts assume the content types declared in ConflationInfoMessage: a UINT8
        // sequence comes back as List<Short>, a UINT32 sequence as List<Long>, and the nested
        // associated sequences as maps of Short to Character to Long.
        this.conflationTypeList = ConflationInfo.toConflationTypeList((List<Short>) storage.get(ConflationInfoMessage.conflationTypeList));
        Boolean dynamicConflationAvailable = (Boolean) storage.get(ConflationInfoMessage.dynamicConflationAvailable);
        // When storage returns null for this optional field, the flag keeps whatever value it had
        // before this call.
        if (dynamicConflationAvailable != null)
            this.isDynamicConflationAvailable = dynamicConflationAvailable;
        this.conflationIntervalList = ConflationInfo.toConflationIntervalList((List<Long>) storage.get(ConflationInfoMessage.conflationIntervalList));
        Map<Short, Map<Character, Long>> map = (Map<Short, Map<Character, Long>>) storage.get(ConflationInfoMessage.feedConflationIntervalMap);
        this.feedConflationIntervalMap = ConflationInfo.toFeedConflationIntervalMap(map);
    }

    /**
     * Builds a fresh two-level map, copying each permission level and table number key and
     * converting each interval from Long to int with a cast; a null input gives an empty map. For
     * example {1 -> {'A' -> 500L}} becomes {1 -> {'A' -> 500}}.
     */
    private static Map<Short, Map<Character, Integer>> toFeedConflationIntervalMap(Map<Short, Map<Character, Long>> map) {
        Map<Short, Map<Character, Integer>> ret = new HashMap<Short, Map<Character, Integer>>();
        if(map != null) {
            for(Short key: map.keySet()) {
                Map<Character, Integer> val = new HashMap<Character, Integer>();
                for(Character tn : map.get(key).keySet()) {
                    val.put(tn, (int)(map.get(key).get(tn).longValue())); // warning: loss of data...
                }
                ret.put(key, val);
            }
        }
        return ret;
    }

    /**
     * Converts each Long interval to int with a cast and keeps the received order, so positions
     * still match the order the server sent; a null input gives an empty list.
     */
    private static List<Integer> toConflationIntervalList(List<Long> conflationIntList) {
        List<Integer> list = new ArrayList<Integer>();
        if(conflationIntList != null) {
            for(Long i: conflationIntList) {
                list.add((int)i.longValue());
            }
        }
        return list;
    }

    /**
     * Narrows each UINT8 id to a byte and maps it to its ConflationType through fromId, so [1, 2]
     * becomes [CONFLATION_TYPE_QUOTE, CONFLATION_TYPE_TRADE]; an id with no matching constant adds
     * a null element, because fromId is a plain HashMap lookup.
     */
    private static List<ConflationType> toConflationTypeList(List<Short> conflationTypeList) {
        List<ConflationType> ret = new ArrayList<ConflationType>();
        if(conflationTypeList != null) {
            for(Short cn : conflationTypeList) {
                ret.add(ConflationType.fromId(cn.byteValue()));
            }
        }
        return ret;
    }

    /**
     * Declares the wire layout: field 1 holds the conflation types, 2 the dynamic flag, 3 the
     * intervals, and 4 the map from permission level to table number to interval. All four are
     * optional with no default, which is why deserializeGeneric handles absent values.
     */
    static class ConflationInfoMessage extends MessageBase {
        public static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
        static Field conflationTypeList = new Field((short)1, new SequenceContentTypeHelper(FieldType.UINT8), FieldTraits.NonDefaultedOptionalTraits);
        static Field dynamicConflationAvailable = new Field((short)2, FieldType.BOOLEAN, FieldTraits.NonDefaultedOptionalTraits);
        static Field conflationIntervalList = new Field((short)3, new SequenceContentTypeHelper(FieldType.UINT32), FieldTraits.NonDefaultedOptionalTraits);  
        // map: permissionLevel -> map: tn -> conflInt
        static Field feedConflationIntervalMap = new Field((short)4, new AssociatedSequenceContentTypeHelper( FieldType.UINT8,
                                                       new AssociatedSequenceContentTypeHelper( FieldType.UINT16,
                                                       new Field((short)0, FieldType.UINT32, FieldTraits.MandatoryTraits).getContentTypeHelper() )), FieldTraits.NonDefaultedOptionalTraits);
        
        
        static {
            // These registrations run once, when the class is first initialised, so fieldsMap is
            // complete before deserializeGeneric hands it to MessageStorage.
            addField(fieldsMap, conflationTypeList);
            addField(fieldsMap, dynamicConflationAvailable);
            addField(fieldsMap, conflationIntervalList);
            addField(fieldsMap, feedConflationIntervalMap);
        }
    }
}
