package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * Request '\u2119'. The wire layout is an empty body; the answer is read by
 * ContentGatewayInfoMessageSerializer.
 */
public class GetContentGatewayInfoRequest {

    public static void serialize(MessageBuilder messageBuilder) throws MiddlewareException {
        // The request has no parameters, so nothing is appended.
    }
}
