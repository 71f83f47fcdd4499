package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * Header of a time series request. The wire layout is one u8 message version (responses start
 * with the same byte, which TimeSeriesResponseParameters skips).
 */
public class TimeSeriesMessage {

    /**
     * Writes the header.
     *
     * @param messageBuilder Message builder
     * @param version        Version of the message
     * @throws MiddlewareException if the builder cannot take it
     */
    public static void serialize(MessageBuilder messageBuilder, short version) throws MiddlewareException {

        messageBuilder.appendUByte(version);
    }
}
