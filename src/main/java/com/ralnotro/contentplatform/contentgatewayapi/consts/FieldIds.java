package com.ralnotro.contentplatform.contentgatewayapi.consts;

import com.ralnotro.contentplatform.contentgatewayapi.common.UniversalFieldHelper;

/**
 * Universal field ids.
 */
public class FieldIds {

    /**
     * The name of a field in the built-in universal field list, or the id in decimal for an id the
     * list does not hold (as GetMetaData names an unknown field).
     */
    public static String getUniversalFieldName(int fieldId) {
        if (fieldId >= 0 && fieldId < UniversalFieldHelper.g_universalFieldHelperList.length) {
            return UniversalFieldHelper.g_universalFieldHelperList[fieldId].name;
        }
        return Integer.toString(fieldId);
    }
}
