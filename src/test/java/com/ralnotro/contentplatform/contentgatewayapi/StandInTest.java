/*
 * For every test, sets up a ContentGatewayStandIn on a system-chosen port, serving stubs/data, and
 * a ContentGatewayClient whose connection callbacks become strings on the shared events queue.
 * Subclasses log on with connect or build their own ConnectParameters with parameters, which aim
 * at the current standIn's port, and read events in order with nextEvent. After each test the
 * reconnect policy is cleared before the client disconnects and the server closes.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.standin.ContentGatewayStandIn;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.application.Application;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in Content Gateway on a free port and builds a client on a new Application,
 * as a caller does. The client's callbacks put what they were told into events.
 */
abstract class StandInTest
{
    ContentGatewayStandIn standIn;
    Application application;
    ContentGatewayClient client;
    /**
     * Holds strings such as "connect", "break" or "connect failed <status>" in the order the
     * callbacks ran.
     */
    final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    @BeforeEach
    void startStandIn() throws Exception
    {
        // Port 0 lets the server pick a free port, which getPort reports.
        standIn = new ContentGatewayStandIn(0, Paths.get("stubs/data"));
        application = new Application();
        client = new ContentGatewayClient(application)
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
    void stopStandIn() throws Exception
    {
        client.setReconnectPolicy(null);
        client.disconnect();
        standIn.close();
    }

    ContentGatewayClient.ConnectParameters parameters(String userId, String password)
    {
        ContentGatewayClient.ConnectParameters parameters = new ContentGatewayClient.ConnectParameters();
        // The port is read when this is called, so the URL follows whichever standIn the field
        // holds at that moment.
        parameters.url = "localhost:" + standIn.getPort();
        parameters.userId = userId;
        parameters.password = password;
        return parameters;
    }

    /** Logs on as alice. */
    void connect()
    {
        if (client.connect(parameters("alice", "secret")) != StatusCode.STATUS_CODE_SUCCESS)
            throw new IllegalStateException("logon failed");
    }

    Object nextEvent() throws InterruptedException
    {
        // Returns null if nothing arrives within 5 seconds; the caller's assertEquals then fails
        // on it.
        return events.poll(5, TimeUnit.SECONDS);
    }
}
