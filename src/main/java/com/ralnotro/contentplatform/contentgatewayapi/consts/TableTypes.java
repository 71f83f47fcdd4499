package com.ralnotro.contentplatform.contentgatewayapi.consts;

/**
 * Table type: the id is the one-byte table type on the wire, the description the type attribute
 * of a table template XML file.
 */
public enum TableTypes {
    TABLE_TYPE_UNKNOWN(0, "Unknown", "UNKN"),
    TABLE_TYPE_REALTIME(1, "Realtime", "RT");

    private TableTypes(int id, String desc, String shortDescr) {
        this.id = (short) id;
        this.desc = desc;
        this.shortDescr = shortDescr;
    }

    /**
     * Exact, case-sensitive match on the description; anything else, including an empty string,
     * gives TABLE_TYPE_UNKNOWN.
     */
    public static TableTypes fromString(String attributeValue) {
        for (TableTypes value : values()) {
            if (value.desc.equals(attributeValue)) {
                return value;
            }
        }
        return TABLE_TYPE_UNKNOWN;
    }

    public short getId() {
        return id;
    }

    /**
     * At most 4 characters.
     */
    public String getShortDescr() {
        return shortDescr;
    }

    private short id;
    private String desc;
    private String shortDescr;
}
