package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.standin.ContentGatewayStandIn;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.application.Application;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ConnectTest
{
    ContentGatewayStandIn standIn;
    ContentGatewayClient client;
    /** What the communication callback was told, in order. */
    final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @BeforeEach
    void start() throws Exception
    {
        standIn = new ContentGatewayStandIn(0, Paths.get("stubs/data"));
        client = new ContentGatewayClient(new Application())
        {
            @Override
            public void onConnect() { events.add("connect"); }

            @Override
            public void onConnectFailed(StatusCode statusCode) { events.add("connect failed " + statusCode); }

            @Override
            public void onBreak() { events.add("break"); }

            @Override
            public void onDisconnect() { events.add("disconnect"); }
        };
    }

    @AfterEach
    void stop() throws Exception
    {
        client.setReconnectPolicy(null);
        standIn.close();
    }

    ContentGatewayClient.ConnectParameters parameters(String userId, String password)
    {
        ContentGatewayClient.ConnectParameters parameters = new ContentGatewayClient.ConnectParameters();
        parameters.url = "localhost:" + standIn.getPort();
        parameters.userId = userId;
        parameters.password = password;
        return parameters;
    }

    String nextEvent() throws InterruptedException
    {
        return events.poll(5, TimeUnit.SECONDS);
    }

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
