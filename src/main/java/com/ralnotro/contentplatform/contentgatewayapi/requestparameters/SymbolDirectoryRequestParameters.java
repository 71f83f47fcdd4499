package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

import com.ralnotro.contentplatform.contentgatewayapi.common.EntityTypeListSerializer;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.service.SystemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains parameters which are specific to the DIR request.
 *
 */
public class SymbolDirectoryRequestParameters implements IRequestParameters {
    //Filter Type
    public static final int FILTER_TYPE_FULL = 0;
    public static final int FILTER_TYPE_ENTITY_TYPE_INCLUDE_LIST = 1;
    public static final int FILTER_TYPE_ENTITY_TYPE_EXCLUDE_LIST = 2;

    //Match types
    public static final int MATCH_TYPE_ANY = 0;
    public static final int MATCH_TYPE_EXACT = 0x01;

    public SymbolDirectoryRequestParameters() {
        filterType = FILTER_TYPE_FULL;
        matchType = MATCH_TYPE_ANY;
    }

    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException {
        // The first byte is the current version, and the reader relies on it to parse the fields
        // that follow.
        messageBuilder.appendUByte(SystemInfo.currentVersion1);
        messageBuilder.appendUByte((short) filterType);
        // The entity list is written only for the include and exclude filters. With
        // FILTER_TYPE_FULL it is not sent, even if it is filled.
        if (FILTER_TYPE_ENTITY_TYPE_INCLUDE_LIST == filterType || FILTER_TYPE_ENTITY_TYPE_EXCLUDE_LIST == filterType) {
            EntityTypeListSerializer.serialize(messageBuilder, entityTypeList);
        }
        // matchType and filterType are each sent as one unsigned byte, so they must fit in 0..255.
        messageBuilder.appendUByte((short) matchType);
        // fieldId must fit in 0..65535; the char cast keeps only the low 16 bits, so 65537 becomes
        // 1.
        messageBuilder.appendUShort((char) fieldId, MessageHandler.Endian.ENDIAN_LITTLE);
        messageBuilder.appendString(searchString);
    }

    public void deserialize(MessageValidator messageValidator) throws MiddlewareException {
        throw new UnsupportedOperationException();
    }

    /** Type of response filter */
    public int filterType;
    /** List of entity types to include or exclude if appropriate filter type selected */
    public List<Integer> entityTypeList = new ArrayList<Integer>();
    /** Type of match */
    public int matchType;
    /** Lookup Field Id */
    public int fieldId;
    /** String to use for searching */
    public String searchString;
}
