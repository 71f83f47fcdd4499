package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * Request '\u211c'. The wire layout is the permission level cutoff as one unsigned byte.
 */
public class GetTableInfoListRequest {

    public static void serialize(MessageBuilder messageBuilder, short permissionLevel) throws MiddlewareException {
        messageBuilder.appendUByte(permissionLevel);
    }
}
