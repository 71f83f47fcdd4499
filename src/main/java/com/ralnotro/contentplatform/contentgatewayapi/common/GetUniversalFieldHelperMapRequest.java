package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * Request '\u211e' for every universal field the gateway knows. The wire layout is an empty body;
 * the answer is read by UniversalFieldHelperMapSerializer.
 */
public class GetUniversalFieldHelperMapRequest {

    public static void serialize(MessageBuilder messageBuilder) throws MiddlewareException {
        // The request has no parameters, so nothing is appended.
    }
}
