package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.contentplatform.contentgatewayapi.ConflationParameters;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MiddlewareException;

import java.util.List;

/**
 * Request '\u2120'. The wire layout is, from version 10, the cookie list (SubscriptionCookieListSerializer:
 * 32-bit little-endian count and cookies) and, before version 10, a single 32-bit little-endian
 * cookie; either is followed by the ConflationParameters (ConflationParametersSerializer).
 */
public class UpdateSubscriptionConflationParametersRequest {

    public static void serialize(MessageBuilder messageBuilder, List<Long> subscriptionCookieList, ConflationParameters conflationParameters) throws MiddlewareException {
        if (messageBuilder.getMessageVersion() < 10) {
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_VERSION);
        }
        SubscriptionCookieListSerializer.serialize(messageBuilder, subscriptionCookieList);
        ConflationParametersSerializer.serialize(messageBuilder, conflationParameters);
    }

    public static void serialize(MessageBuilder messageBuilder, long subscriptionCookie, ConflationParameters conflationParameters) throws MiddlewareException {
        messageBuilder.appendUInt(subscriptionCookie, MessageHandler.Endian.ENDIAN_LITTLE);
        ConflationParametersSerializer.serialize(messageBuilder, conflationParameters);
    }
}
