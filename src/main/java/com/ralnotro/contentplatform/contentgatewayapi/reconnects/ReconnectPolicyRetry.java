package com.ralnotro.contentplatform.contentgatewayapi.reconnects;

import com.ralnotro.contentplatform.contentgatewayapi.ContentGatewayClient;
import com.ralnotro.middleware.StatusCode;

/**
 * {@code ReconnectPolicyRetry} implements the {@linkplain IReconnectPolicy} policy, where the reconnect parameters remain the same.
 *
 */
public class ReconnectPolicyRetry implements IReconnectPolicy {
    /**
     * Creates an instance of {@code ReconnectPolicyRetry}.
     *
     * @param reconnectParameters - reconnect {@linkplain ContentGatewayClient.ConnectParameters}.
     */
    public ReconnectPolicyRetry(ContentGatewayClient.ConnectParameters reconnectParameters) {
        // Defaults are 0 ms after a break, which means an immediate reconnect, and 5000 ms after a
        // failed connect.
        this(reconnectParameters, 0, 5000);
    }

    /**
     * Creates an instance of {@code ReconnectPolicyRetry}.
     *
     * @param reconnectParameters            - reconnect {@linkplain ContentGatewayClient.ConnectParameters}.
     * @param onBreakReconnectTimeout        - onBreakReconnectTimeout in ms.
     * @param onConnectionFailedReconnectTimeout - onConnectionFailedReconnectTimeout in ms.
     */
    public ReconnectPolicyRetry(ContentGatewayClient.ConnectParameters reconnectParameters,
            int onBreakReconnectTimeout,
            int onConnectionFailedReconnectTimeout) {
        _reconnectParameters = reconnectParameters;
        _breakReconnectTimeout = onBreakReconnectTimeout;
        _connectionFailedReconnectTimeout = onConnectionFailedReconnectTimeout;
    }


    public void onConnect() {
    }

    /**
     * Every failure and break asks for a reconnect, so retries continue until something outside
     * this policy stops them.
     */
    public boolean onConnectFailed(StatusCode errorCode) {
        return true;
    }


    public boolean onBreak() {
        return true;
    }


    /**
     * The same object is returned every time and is never modified here, so the target url stays
     * the one configured.
     */
    public ContentGatewayClient.ConnectParameters getReconnectParameters() {
        return _reconnectParameters;
    }


    public String getCurrentUrl() {
        return _reconnectParameters.url;
    }


    public int getBreakReconnectTimeout() {
        return _breakReconnectTimeout;
    }


    public int getConnectFailedReconnectTimeout() {
        return _connectionFailedReconnectTimeout;
    }


    private final int _breakReconnectTimeout;
    private final int _connectionFailedReconnectTimeout;
    private final ContentGatewayClient.ConnectParameters _reconnectParameters;
}
