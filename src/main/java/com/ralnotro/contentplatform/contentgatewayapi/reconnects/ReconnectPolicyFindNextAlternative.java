package com.ralnotro.contentplatform.contentgatewayapi.reconnects;

import com.ralnotro.contentplatform.contentgatewayapi.ContentGatewayClient;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.service.ServiceInstance;

import java.util.List;

/**
 * {@code ReconnectPolicyFindNextAlternative} implements the {@linkplain IReconnectPolicy} policy, where the {@linkplain ServiceInstance} list index for the next connect parameter is chosen in incrementing fashion.
 *
 */
public class ReconnectPolicyFindNextAlternative implements IReconnectPolicy {
    /**
     * Creates an instance of {@code ReconnectPolicyFindNextAlternative}.
     *
     * @param serviceInstanceList - list of {@linkplain ServiceInstance}'s
     * @param reconnectParameters - reconnect {@linkplain ContentGatewayClient.ConnectParameters}.
     */
    public ReconnectPolicyFindNextAlternative(List<ServiceInstance> serviceInstanceList,
            ContentGatewayClient.ConnectParameters reconnectParameters) {
        // Defaults are 0 ms after a break, which means an immediate reconnect, and 5000 ms after a
        // failed connect.
        this(serviceInstanceList, reconnectParameters, 0 /* Reconnect immediately */, 5000 /* Retry in 5s if connection failed */);
    }

    /**
     * Creates an instance of {@code ReconnectPolicyFindNextAlternative}.
     *
     * @param serviceInstanceList            - list of {@linkplain ServiceInstance}'s
     * @param reconnectParameters            - reconnect {@linkplain ContentGatewayClient.ConnectParameters}.
     * @param onBreakReconnectTimeout        - onBreakReconnectTimeout in ms.
     * @param onConnectionFailedReconnectTimeout - onConnectionFailedReconnectTimeout in ms.
     */
    public ReconnectPolicyFindNextAlternative(List<ServiceInstance> serviceInstanceList,
            ContentGatewayClient.ConnectParameters reconnectParameters,
            int onBreakReconnectTimeout,
            int onConnectionFailedReconnectTimeout) {
        _serviceInstanceList = serviceInstanceList;
        _reconnectParameters = reconnectParameters;
        _breakReconnectTimeout = onBreakReconnectTimeout;
        _connectionFailedReconnectTimeout = onConnectionFailedReconnectTimeout;
    }

    public void onConnect() {
    }

	  /**
	   * Callback to be called by <code>ReconnectManager</code> when connect has failed.
	   *
	   * @param errorCode The status code of connection failure.
	   */
    public boolean onConnectFailed(StatusCode errorCode) {
        // Both failure and break advance to the next instance and always ask for a reconnect, so
        // retries never stop on their own.
        _serviceIndex = getNextServiceIndex();
        return true;
    }

	  /**
	   * Callback to be called by <code>ReconnectManager</code> when connection break is detected.
	   */
    public boolean onBreak() {
        _serviceIndex = getNextServiceIndex();
        return true;
    }

    /**
     * The list must not be empty, because a size of 0 makes the modulo throw ArithmeticException.
     * The index starts at 0, so the first retry uses entry 1, and with 3 entries index 2 wraps to
     * 3 % 3 = 0.
     */
    private int getNextServiceIndex() {
        int nextServiceIndex = _serviceIndex + 1;
        return nextServiceIndex % _serviceInstanceList.size();
    }

	  /**
	   * @return The parameters used for reconnect.
	   */
    public ContentGatewayClient.ConnectParameters getReconnectParameters() {
        // Only the first access point of the chosen instance is used. Its url is written into the
        // same object passed to the constructor, so the caller's parameters see the change.
        _reconnectParameters.url = _serviceInstanceList.get(_serviceIndex).serviceAccessPointList.get(0).url;
        return _reconnectParameters;
    }

    /**
     * @return The url of the current service instance.
     */
    public String getCurrentUrl() {
        // This reads the current index without advancing it. Before any failure it points at entry
        // 0.
        return _serviceInstanceList.get(_serviceIndex).serviceAccessPointList.get(0).url;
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
    private final List<ServiceInstance> _serviceInstanceList;

    private int _serviceIndex;
}
