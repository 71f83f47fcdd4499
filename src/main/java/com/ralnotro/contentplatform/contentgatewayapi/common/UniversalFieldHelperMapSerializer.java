package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.Map;

/**
 * The wire layout is a 16-bit little-endian entry count, then per entry the field id as a 16-bit
 * little-endian value (0..0x3FFF), the name, code identifier and description strings, the type
 * as one unsigned byte and the size as a 16-bit little-endian value.
 */
public class UniversalFieldHelperMapSerializer {

    /**
     * Deserializes the universal field helpers into a map keyed by field id.
     * 
     * @param messageValidator
     *            A message validator.
     * @param universalFieldHelperMap
     *            Container for the decoded helpers; an entry replaces one with the same id.
     * @param clearUniversalFieldHelperMap
     *            Whether to clear the container once the count has been read.
     * @throws MiddlewareException
     *             if an error occurred during validation.
     */
    public static void deserialize(MessageValidator messageValidator,
            Map<Integer, UniversalFieldHelper> universalFieldHelperMap, boolean clearUniversalFieldHelperMap)
            throws MiddlewareException {

        int count = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);

        if (clearUniversalFieldHelperMap) {
            universalFieldHelperMap.clear();
        }
        for (int i = 0; i < count; ++i) {
            UniversalFieldHelper universalFieldHelper = new UniversalFieldHelper();
            universalFieldHelper.fieldId = messageValidator.validateUnsignedBinaryIntegralShort(0, 0x3FFF,
                    MessageHandler.Endian.ENDIAN_LITTLE);
            universalFieldHelper.name = messageValidator.validateString();
            universalFieldHelper.codeIdentifier = messageValidator.validateString();
            universalFieldHelper.description = messageValidator.validateString();
            universalFieldHelper.type = messageValidator.validateUnsignedBinaryIntegralByte();
            universalFieldHelper.size = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
            universalFieldHelperMap.put(universalFieldHelper.fieldId, universalFieldHelper);
        }
    }
}
