package com.ralnotro.contentplatform.contentgatewayapi.reconnects;

import com.ralnotro.contentplatform.contentgatewayapi.ContentGatewayClient;
import com.ralnotro.middleware.StatusCode;

import java.util.Timer;
import java.util.TimerTask;

/**
 * {@code ReconnectManager} manages reconnection with respect to the configured {@linkplain IReconnectPolicy}.
 * It is responsible for hooking up {@linkplain ContentGatewayClient} connect, disconnect, and reconnect events
 * and controlling an instance of {@linkplain IReconnectPolicy}.
 *
 */
public class ReconnectManager {
    public ReconnectManager(IReconnectPolicy reconnectPolicy,
            int onBreakReconnectTimeout,
            int onConnectionFailedReconnectTimeout) {
        // The timeouts used for scheduling come from this constructor, not from the policy's
        // timeout getters; both are in milliseconds, and 0 means reconnect at once on the calling
        // thread.
        _reconnectPolicy = reconnectPolicy;
        _breakReconnectTimeout = onBreakReconnectTimeout;
        _connectionFailedReconnectTimeout = onConnectionFailedReconnectTimeout;
    }

    /**
     * The policy is asked first because its onBreak can move it to another service instance before
     * the reconnect parameters are read.
     */
    public void onBreak(ContentGatewayClient client) {
        // A break has occurred.  Kick off the disconnect logic.
        if (_reconnectPolicy.onBreak()) {
            handleReconnect(client, _breakReconnectTimeout);
        }
    }

    public void onConnectFailed(ContentGatewayClient client, StatusCode statusCode) {
        if (_reconnectPolicy.onConnectFailed(statusCode)) {
            // We just failed, wait before retrying.
            handleReconnect(client, _connectionFailedReconnectTimeout);
        }
    }

    /**
     * Cancelling here stops a pending retry from firing after a connection is already up.
     */
    public void onConnect(ContentGatewayClient client) {
        _reconnectPolicy.onConnect();
        if (_reconnectionTimer != null) {
            _reconnectionTimer.cancel();
            _reconnectionTimer = null;
        }
    }

    private void handleReconnect(final ContentGatewayClient client, int timeout) {
        // A timeout of 0 skips the timer, so connect runs synchronously inside the break or
        // failure callback.
        if (timeout != 0) {
            // Only one reconnect timer is kept; a newer break or failure replaces any retry still
            // waiting.
            if (_reconnectionTimer != null) { // Currently reconnecting
                // Stop the reconnection timer.
                _reconnectionTimer.cancel();
                _reconnectionTimer = null;
            }

            // Start a timer to reconnect.
            _reconnectionTimer = new Timer(true);
            // The timer thread is a daemon, so a pending retry does not keep the JVM alive.
            _reconnectionTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    connect(client);
                }
            }, timeout);
        } else {
            connect(client);
        }
    }

    private void connect(ContentGatewayClient client) {
        // Parameters are fetched at connect time, so they reflect the index the policy chose in
        // its latest callback.
        ContentGatewayClient.ConnectParameters parameters = _reconnectPolicy.getReconnectParameters();
        client.connect(parameters, 0L);
    }


    private final IReconnectPolicy _reconnectPolicy;
    private final int _breakReconnectTimeout;
    private final int _connectionFailedReconnectTimeout;

    private Timer _reconnectionTimer;
}
