/*
 * Lists the reasons an interval change can be recorded with, pairing each one with a one-byte wire
 * id and a display label. A static block builds an id-to-constant map from values(), so fromId can
 * translate received ids.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import java.util.HashMap;
import java.util.Map;

public enum DynamicConflationTrigger {
    /**
     * Unknown manner of reason for the interval change.
     */
    DYNAMIC_CONFLATION_TRIGGER_UNDEFINED ((byte)0x00, "Undefined"),

    /**
     * User manually changed the conflation interval.
     */
    DYNAMIC_CONFLATION_TRIGGER_MANUAL ((byte)0x01, "Manual"),

    /**
     * The server changed the conflation interval in response to a miss rate change.
     */
    DYNAMIC_CONFLATION_TRIGGER_SERVER ((byte)0x02, "Server"),

    /**
     * The client changed the conflation interval in response to a change in available bandwidth.
     */
    DYNAMIC_CONFLATION_TRIGGER_CLIENT ((byte)0x03, "Client"),
    
    /**
     * Dynamic conflation is disabled.
     */
    DYNAMIC_CONFLATION_TRIGGER_DISABLED ((byte)0x04, "Disabled");
    
    

    private final byte id;
    private final String description;

    /**
     * @return The id of the dynamic conflation trigger type.
     */
    public byte getId() { return id; }

    @Override
    public String toString() {
        // Returns the label given to the constructor; for example
        // DYNAMIC_CONFLATION_TRIGGER_SERVER prints as Server.
        return description;
    }

    DynamicConflationTrigger(byte id, String description){
        this.id = id;
        this.description = description;
    }

    static Map<Byte,DynamicConflationTrigger> codeToEnum = new HashMap<Byte, DynamicConflationTrigger>();
    static {
        for (DynamicConflationTrigger t : DynamicConflationTrigger.values()) {
            codeToEnum.put(t.getId(), t);
        }
    }

    /**
     * @param id Looks up a dynamic conflation trigger type by its id.
     * @return The dynamic conflation trigger type with the given id.
     */
    public static DynamicConflationTrigger fromId(byte id) {
        // This is a plain HashMap lookup, so ids outside 0 to 4 return null instead of raising an
        // error, and callers need to check for null.
        return codeToEnum.get(id);
    }
}
