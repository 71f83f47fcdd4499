package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * {@code IRealtimeRequestParameters} provides a mechanism to serialize {@link RealtimeRequestParameters} into a message.
 *
 */
public interface IRealtimeRequestParameters {
    /**
     * timeoutPeriod is written only at message version 13 or later, as an unsigned 32-bit value.
     */
    void serialize(MessageBuilder messageBuilder, long timeoutPeriod) throws MiddlewareException;
}
