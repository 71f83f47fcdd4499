package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

/**
 * Opaque continuation state of a time series request: the bytes the server returns with a
 * response, sent back unchanged in the request for the next part. The wire layout is a u16 LE
 * byte count, then the bytes.
 */
public class TimeSeriesCookie {

    private byte[] data = new byte[0];

    /**
     * Writes the bytes last read (none before the first read).
     */
    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException {

        messageBuilder.appendUShort((char)data.length, MessageHandler.Endian.ENDIAN_LITTLE);
        messageBuilder.appendBytes(data, 0, data.length);
    }

    /**
     * Replaces the bytes held; on failure they are left as they were.
     */
    public void deserialize(MessageValidator messageValidator) throws MiddlewareException {

        int length = messageValidator.validateUnsignedBinaryIntegralShort(MessageHandler.Endian.ENDIAN_LITTLE);
        byte[] data = new byte[length];
        messageValidator.validateBytesCopy(length, data, 0);
        this.data = data;
    }
}
