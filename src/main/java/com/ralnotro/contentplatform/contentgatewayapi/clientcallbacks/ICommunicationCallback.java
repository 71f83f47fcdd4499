package com.ralnotro.contentplatform.contentgatewayapi.clientcallbacks;

import com.ralnotro.middleware.StatusCode;

/**
 * Receives the changes of a ContentGatewayClient's connection.
 */
public interface ICommunicationCallback
{
    void onBreak();

    void onConnect();

    void onConnectFailed(StatusCode errorCode);

    void onDisconnect();
}
