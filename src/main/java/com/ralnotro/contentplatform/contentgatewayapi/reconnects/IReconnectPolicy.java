package com.ralnotro.contentplatform.contentgatewayapi.reconnects;

import com.ralnotro.contentplatform.contentgatewayapi.ContentGatewayClient;
import com.ralnotro.middleware.StatusCode;

/**
 * {@code IReconnectPolicy} is used by the {@linkplain ReconnectManager} to decide to or not to reconnect.
 *
 */
//This class interface governs the behavior of ContentGatewayClient reconnection logic.
public interface IReconnectPolicy {

    /**
     * Called by the {@linkplain ReconnectManager} when a connection has been established.
     */
    // Call from ReconnectManager.onConnect.
    void onConnect();

    /**
     * Called by the {@linkplain ReconnectManager} when a connect attempt has failed.
     *
     * @return true if reconnect should happen; false otherwise.
     */
    // Call from ReconnectManager.onConnectFailed.
    boolean onConnectFailed(StatusCode errorCode);

    /**
     * Called by the {@linkplain ReconnectManager} when a connection break is detected.
     *
     * @return true if reconnect should happen; false otherwise.
     */
    // Call from ReconnectManager.onBreak()
    boolean onBreak();

    /**
     * Returns the {@linkplain ContentGatewayClient.ConnectParameters}, which will be used during reconnect.
     */
    ContentGatewayClient.ConnectParameters getReconnectParameters();

    /**
     * The timeout to use after a connection break.
     */
    int getBreakReconnectTimeout();

    /**
     * The timeout to use after a failed connect attempt.
     */
    int getConnectFailedReconnectTimeout();

    /**
     * current url
     */
    String getCurrentUrl();
}
