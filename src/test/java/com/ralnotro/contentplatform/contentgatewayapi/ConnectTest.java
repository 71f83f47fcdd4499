/*
 * Runs the client's connection lifecycle against the server set up by StandInTest: synchronous and
 * asynchronous connect, refused credentials, loss of the server and an interrupted logon wait.
 * Outcomes come back both as states of the client and as entries in the shared events queue, which
 * nextEvent reads in order. Every failure path is expected to leave the client in
 * STATE_INITIALIZED, ready for another connect.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.middleware.StatusCode;
import org.junit.jupiter.api.Test;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ConnectTest extends StandInTest
{
    @Test
    void connectsAndDisconnects() throws Exception
    {
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.connect(parameters("alice", "secret")));
        assertEquals(ContentGatewayClient.State.STATE_LOGGED_ON, client.getState());
        // The protocol versions are set during connect; the test pins what its server reports.
        assertEquals(14, client.getProtocolVersion());
        assertEquals(2, client.getSymbolDirectoryProtocolVersion());

        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.disconnect());
        assertEquals("disconnect", nextEvent());
        assertEquals(ContentGatewayClient.State.STATE_INITIALIZED, client.getState());
    }

    @Test
    void connectsAsynchronously() throws Exception
    {
        // With the extra 0 argument, completion is reported as a "connect" event, so the logged-on
        // state is checked only after that event.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.connect(parameters("alice", "secret"), 0));
        assertEquals("connect", nextEvent());
        assertEquals(ContentGatewayClient.State.STATE_LOGGED_ON, client.getState());
    }

    @Test
    void refusesBadCredentials() throws Exception
    {
        assertEquals(StatusCode.STATUS_CODE_INVALID_PASSWORD, client.connect(parameters("alice", "wrong")));
        assertEquals(ContentGatewayClient.State.STATE_INITIALIZED, client.getState());

        // An empty user name is refused with its own status, distinct from a wrong password.
        assertEquals(StatusCode.STATUS_CODE_INVALID_USER, client.connect(parameters("", "secret")));
        assertEquals(ContentGatewayClient.State.STATE_INITIALIZED, client.getState());
        // A refused connect raises no event: polling for 200 ms must find the queue empty.
        assertEquals(null, events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    void stoppedServerGivesBreak() throws Exception
    {
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.connect(parameters("alice", "secret")));
        // With no reconnect policy, losing the server must end in a "break" event and the
        // initialized state rather than a retry.
        client.setReconnectPolicy(null);
        standIn.close();
        assertEquals("break", nextEvent());
        assertEquals(ContentGatewayClient.State.STATE_INITIALIZED, client.getState());
    }

    @Test
    void interruptedLogonWaitLeavesClientFreeToConnect() throws Exception
    {
        // Port 0 picks a free loopback port; this server accepts the connection but never answers
        // the logon.
        try (ServerSocket silentServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            ContentGatewayClient.ConnectParameters parameters = parameters("alice", "secret");
            parameters.url = "localhost:" + silentServer.getLocalPort();
            // connect blocks, so it runs on its own thread and puts its status code into the same
            // queue that nextEvent reads.
            Thread connecting = new Thread(() -> events.add(client.connect(parameters)));
            connecting.start();
            try (Socket socket = silentServer.accept())
            {
                // the logon has come, so the router's answer is in and connect waits for the logon's
                new DataInputStream(socket.getInputStream()).readInt();
                // Spinning until the thread is in a timed wait makes the interrupt land inside the
                // wait for the logon response and not before it.
                while (connecting.getState() != Thread.State.TIMED_WAITING)
                    Thread.sleep(1);
                connecting.interrupt();
                assertEquals(StatusCode.STATUS_CODE_FAILURE, nextEvent());
            }
        }
        // After the interrupted attempt the client must be back to its initial state and able to
        // log on normally.
        assertEquals(ContentGatewayClient.State.STATE_INITIALIZED, client.getState());
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.connect(parameters("alice", "secret")));
    }
}
