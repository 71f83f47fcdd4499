/*
 * Holds one news story: its field data, its symbol and its permission identifiers.
 */
package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

import com.ralnotro.contentplatform.contentgatewayapi.common.FieldData;

import java.util.ArrayList;
import java.util.List;

/**
 * News object
 *
 */
public class NewsStory {
    public FieldData fieldData = new FieldData();
    public String symbol;
    public List<Character> permissionIdList = new ArrayList<Character>();
}
