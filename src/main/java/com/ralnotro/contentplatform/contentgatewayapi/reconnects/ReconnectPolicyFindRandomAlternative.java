package com.ralnotro.contentplatform.contentgatewayapi.reconnects;

import com.ralnotro.contentplatform.contentgatewayapi.ContentGatewayClient;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.service.ServiceInstance;

import java.util.List;

/**
 * {@code ReconnectPolicyFindRandomAlternative} implements the {@linkplain IReconnectPolicy} policy, where the {@linkplain ServiceInstance} list index for the next connect parameter is chosen randomly.
 *
 */
public class ReconnectPolicyFindRandomAlternative implements IReconnectPolicy {
    /**
     * Creates an instance of {@code ReconnectPolicyFindRandomAlternative}.
     *
     * @param serviceInstanceList - list of {@linkplain ServiceInstance}'s
     * @param reconnectParameters - reconnect {@linkplain ContentGatewayClient.ConnectParameters}.
     */
    public ReconnectPolicyFindRandomAlternative(List<ServiceInstance> serviceInstanceList,
            ContentGatewayClient.ConnectParameters reconnectParameters) {
        // Defaults are 0 ms after a break, which means an immediate reconnect, and 5000 ms after a
        // failed connect.
        this(serviceInstanceList, reconnectParameters, 0 /* Reconnect immediately */, 5000 /* Retry in 5s if connection failed */);
    }

    /**
     * Creates an instance of {@code ReconnectPolicyFindRandomAlternative}.
     *
     * @param serviceInstanceList            - list of {@linkplain ServiceInstance}'s
     * @param reconnectParameters            - reconnect {@linkplain ContentGatewayClient.ConnectParameters}.
     * @param onBreakReconnectTimeout        - onBreakReconnectTimeout in ms.
     * @param onConnectionFailedReconnectTimeout - onConnectionFailedReconnectTimeout in ms.
     */
    public ReconnectPolicyFindRandomAlternative(List<ServiceInstance> serviceInstanceList,
            ContentGatewayClient.ConnectParameters reconnectParameters,
            int onBreakReconnectTimeout,
            int onConnectionFailedReconnectTimeout) {
        _serviceInstanceList = serviceInstanceList;
        _reconnectParameters = reconnectParameters;
        _onBreakReconnectTimeout = onBreakReconnectTimeout;
        _onConnectionFailedReconnectTimeout = onConnectionFailedReconnectTimeout;
    }

    public void onConnect() {
    }

	  /**
	   * Callback to be called by <code>ReconnectManager</code> when connect has failed.
	   *
	   * @param errorCode The status code of connection failure.
	   */
    public boolean onConnectFailed(StatusCode errorCode) {
        // A new index is drawn on every failure and break, and true is always returned, so
        // reconnects repeat without limit.
        _serviceIndex = getNextServiceIndex();
        return true;
    }

	  /**
	   * Callback to be called by <code>ReconnectManager</code> when connection break is detected.
	   */
    public boolean onBreak() {
        // The drawn index can equal the current one, so a break may reconnect to the same
        // instance.
        _serviceIndex = getNextServiceIndex();
        return true;
    }

    private int getNextServiceIndex() {
        // This draws each index of the list alike; the modulo leaves the draw as it is, and an
        // empty list makes it throw ArithmeticException.
        int randomIndex = (int) (Math.random() * _serviceInstanceList.size());
        return randomIndex % _serviceInstanceList.size();
    }

	  /**
	   * @return The parameters used for reconnect.
	   */
    public ContentGatewayClient.ConnectParameters getReconnectParameters() {
        // Only the first access point of the chosen instance is used. Its url overwrites the url
        // in the caller's parameters object, which is the same instance held here.
        _reconnectParameters.url = _serviceInstanceList.get(_serviceIndex).serviceAccessPointList.get(0).url;
        return _reconnectParameters;
    }

    /**
     * @return current url
     */
    @Override
    public String getCurrentUrl() {
        // The index starts at 0 until the first failure or break, so this first reports entry 0.
        return _serviceInstanceList.get(_serviceIndex).serviceAccessPointList.get(0).url;
    }

    /**
     * @return The timeout to use after disconnection.
     */
    public int getBreakReconnectTimeout() {
        return _onBreakReconnectTimeout;
    }

	  /**
	   * @return The timeout to use after a failed connection.
	   */
    public int getConnectFailedReconnectTimeout() {
        return _onConnectionFailedReconnectTimeout;
    }


    private final int _onBreakReconnectTimeout;
    private final int _onConnectionFailedReconnectTimeout;
    private final ContentGatewayClient.ConnectParameters _reconnectParameters;
    private final List<ServiceInstance> _serviceInstanceList;

    private int _serviceIndex;
}
