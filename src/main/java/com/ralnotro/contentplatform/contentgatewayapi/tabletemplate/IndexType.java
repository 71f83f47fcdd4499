/*
 * Maps the type attribute of an index element, Tree or Hash, to a constant with a numeric id.
 */
package com.ralnotro.contentplatform.contentgatewayapi.tabletemplate;

/**
 * Index type
 *
 */
public enum IndexType {
    INDEX_TYPE_RED_BLACK_TREE(0, "Tree"),
    INDEX_TYPE_HASH(1, "Hash");

    private IndexType(int id, String desc) {
        this.id = id;
        this.desc = desc;
    }
    
    /**
     * Exact, case-sensitive match; anything else, including an empty string, gives null.
     */
    public static IndexType stringToIndexType(String attributeValue) {

        for (IndexType value : values()) {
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
