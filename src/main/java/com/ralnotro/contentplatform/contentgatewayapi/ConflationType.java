/*
 * Enumerates the conflation kinds with the one-byte ids used on the wire and maps ids back to
 * constants. A static block fills codeToEnum from values() once the constants exist, so fromId
 * works as soon as the enum is loaded.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import java.util.HashMap;
import java.util.Map;

public enum ConflationType {
    /**
     * Updates for the same data item should not be suppressed beyond the level dictated by the service configuration. This is the default value.
     */
    CONFLATION_TYPE_NONE ((byte)0x00),

    /**
     * Bid price or ask price has changed but not both the bid price and the ask price at the same time. Conflate two or more updates together if they occur within the specified conflation interval.
     */
    CONFLATION_TYPE_QUOTE ((byte)0x01),

    /**
     * No field has changed other than the last traded price field. Conflate two or more updates together if they occur within the specified conflation interval.
     */
    CONFLATION_TYPE_TRADE ((byte)0x02);

    private final byte id;

    /**
     * @return The id of the conflation type.
     */
    public byte getId() { return id; }

    @Override
    public String toString() {
        // Display names differ from constant names; for example CONFLATION_TYPE_QUOTE prints as
        // Quote.
        switch (this) {
        case CONFLATION_TYPE_NONE:
            return "None";
        case CONFLATION_TYPE_QUOTE:
            return "Quote";
        case CONFLATION_TYPE_TRADE:
            return "Trade";    
        default:
            return "Unknown type";
        }
    }

    ConflationType(byte id){
        this.id = id;
    }

    static Map<Byte,ConflationType> codeToEnum = new HashMap<Byte, ConflationType>();
    static {
        for (ConflationType t : ConflationType.values()) {
            codeToEnum.put(t.getId(), t);
        }
    }

    /**
     * @param id Looks up a conflation type by its id.
     * @return The conflation type with the given id.
     */
    public static ConflationType fromId(byte id) {
        // Returns null for an id with no constant, such as 3, because this is a plain HashMap
        // lookup.
        return codeToEnum.get(id);
    }
}
