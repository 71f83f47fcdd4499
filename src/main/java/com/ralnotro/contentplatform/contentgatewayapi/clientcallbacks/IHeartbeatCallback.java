package com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks;

import com.ralnotro.middleware.fieldtypes.DateTime;

/**
 * Receives the heartbeats of the Content Gateway.
 */
public interface IHeartbeatCallback
{
    void onHeartbeat(DateTime dateTime);
}
