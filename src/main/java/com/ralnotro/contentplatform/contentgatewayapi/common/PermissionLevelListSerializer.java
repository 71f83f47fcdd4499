package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.List;

/**
 * The wire layout is a one-byte count, then each permission level as one unsigned byte.
 */
public class PermissionLevelListSerializer {

    /**
     * Deserializes a permission level list from a MessageValidator.
     * 
     * @param messageValidator
     *            A message validator.
     * @param permissionLevelList
     *            Container for the decoded levels.
     * @param clearPermissionLevelList
     *            Whether to clear the container once the count has been read.
     * @throws MiddlewareException
     *             if an error occurred during validation.
     */
    public static void deserialize(MessageValidator messageValidator, List<Short> permissionLevelList,
            boolean clearPermissionLevelList) throws MiddlewareException {
        // The count is read before any clearing, so a failure here leaves the list untouched.
        int count = messageValidator.validateUnsignedBinaryIntegralByte();

        if (clearPermissionLevelList) {
            permissionLevelList.clear();
        }
        for (int i = 0; i < count; ++i) {
            permissionLevelList.add(messageValidator.validateUnsignedBinaryIntegralByte());
        }
    }
}
