/*
 * Moves a request's user context to and from a message as a single string: serialize appends it,
 * and deserialize reads one string and overwrites the field with it.
 */
package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * Serialize request parameters to and from a message.
 *
 */
public class RequestParametersSerializer {
    public static void serialize(MessageBuilder messageBuilder, RequestParameters requestParameters) throws MiddlewareException {
        messageBuilder.appendString(requestParameters.userContext);
    }

    public static void deserialize(MessageValidator messageValidator, RequestParameters requestParameters) throws MiddlewareException {
        requestParameters.userContext = messageValidator.validateString();
    }
}
