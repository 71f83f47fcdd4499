/*
 * Maps the property attribute of an index element to a constant with a numeric id, matching by
 * exact, case-sensitive description text.
 */
package com.ralnotro.contentplatform.contentgatewayapi.tabletemplate;

/**
 * Property of index.
 *
 */
public enum IndexProperties {
    INDEX_PROPERTY_NONE(0, "None"),
    INDEX_PROPERTY_UNIQUE(1, "Unique"),
    INDEX_PROPERTY_DUPLICATE(2, "Duplicate"),
    INDEX_PROPERTY_PRIMARY_UNIQUE(3, "PrimaryUnique");

    private IndexProperties(int id, String desc) {
        this.id = id;
        this.desc = desc;
    }
    
    /**
     * Returns null when no description matches, including for an empty or absent attribute.
     */
    public static IndexProperties stringToIndexProperties(String attributeValue) {

        for (IndexProperties value : values()) {
            if (value.desc.equals(attributeValue)) {
                return value;
            }
        }
        
        return null;
    }
    
    public String getDesc() {
        return desc;
    }
    
    public int getId() {
        return id;
    }

    private int id;
    private String desc;
}
