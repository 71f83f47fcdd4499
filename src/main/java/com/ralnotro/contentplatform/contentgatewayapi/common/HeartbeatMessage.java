package com.ralnotro.contentplatform.contentgatewayapi.common;

import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.fieldtypes.DateTime;

/**
 * Heartbeat pushed by the gateway ('\u2115'). The wire layout is the gateway's current time as a
 * DateTime field: one length byte (0 unset, 7, or 9 with milliseconds), then the body.
 */
public class HeartbeatMessage {

    public DateTime dateTime = new DateTime();

    public void deserialize(MessageValidator messageValidator) throws MiddlewareException {
        dateTime.deserialize(messageValidator, DateTime.getMaxSerializedLength(true));
    }
}
