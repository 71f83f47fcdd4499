package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * Request '\u2114'. The wire layout is the permission level as one unsigned byte.
 */
public class GetSubscriptionInfoRequest {

    public static void serialize(MessageBuilder messageBuilder, short permissionLevel) throws MiddlewareException {
        messageBuilder.appendUByte(permissionLevel);
    }
}
