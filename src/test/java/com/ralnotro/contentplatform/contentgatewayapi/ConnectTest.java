package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.middleware.StatusCode;
import org.junit.jupiter.api.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ConnectTest extends StandInTest
{
    @Test
    void connectsAndDisconnects() throws Exception
    {
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.connect(parameters("alice", "secret")));
        assertEquals(ContentGatewayClient.State.STATE_LOGGED_ON, client.getState());
        assertEquals(14, client.getProtocolVersion());
        assertEquals(2, client.getSymbolDirectoryProtocolVersion());

        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.disconnect());
        assertEquals("disconnect", nextEvent());
        assertEquals(ContentGatewayClient.State.STATE_INITIALIZED, client.getState());
    }

    @Test
    void connectsAsynchronously() throws Exception
    {
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.connect(parameters("alice", "secret"), 0));
        assertEquals("connect", nextEvent());
        assertEquals(ContentGatewayClient.State.STATE_LOGGED_ON, client.getState());
    }

    @Test
    void refusesBadCredentials() throws Exception
    {
        assertEquals(StatusCode.STATUS_CODE_INVALID_PASSWORD, client.connect(parameters("alice", "wrong")));
        assertEquals(ContentGatewayClient.State.STATE_INITIALIZED, client.getState());

        assertEquals(StatusCode.STATUS_CODE_INVALID_USER, client.connect(parameters("", "secret")));
        assertEquals(ContentGatewayClient.State.STATE_INITIALIZED, client.getState());
        assertEquals(null, events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    void stoppedServerGivesBreak() throws Exception
    {
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.connect(parameters("alice", "secret")));
        client.setReconnectPolicy(null);
        standIn.close();
        assertEquals("break", nextEvent());
        assertEquals(ContentGatewayClient.State.STATE_INITIALIZED, client.getState());
    }
}
