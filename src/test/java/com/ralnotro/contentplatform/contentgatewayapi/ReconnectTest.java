/*
 * Exercises the client's reconnect policies by closing or withholding the ContentGatewayStandIn
 * and reading the connect, failure and break events that StandInTest's callbacks queue. Before
 * closing the server, a test notes its port and later starts a new one on that port, so a retry at
 * the unchanged URL finds it again. serviceInstances and deadPort build the address lists that the
 * find-alternative policies walk, mixing live addresses with ones where nothing listens.
 * awaitConnect skips any number of failed attempts, because how many happen before the restart
 * depends on timing.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.reconnects.ReconnectPolicyFindNextAlternative;
import com.ralnotro.contentplatform.contentgatewayapi.reconnects.ReconnectPolicyFindRandomAlternative;
import com.ralnotro.contentplatform.contentgatewayapi.reconnects.ReconnectPolicyRetry;
import com.ralnotro.contentplatform.standin.ContentGatewayStandIn;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.service.ServiceAccessPoint;
import com.ralnotro.middleware.service.ServiceInstance;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ReconnectTest extends StandInTest
{
    /**
     * Text that StandInTest's onConnectFailed queues when an attempt fails with
     * STATUS_CODE_FAILURE.
     */
    static final String FAILED = "connect failed " + StatusCode.STATUS_CODE_FAILURE;

    @Test
    void breakIsFollowedByReconnect() throws Exception
    {
        connect();
        int port = standIn.getPort();
        standIn.close();
        assertEquals("break", nextEvent());
        // the ReconnectPolicyRetry that connect installed tries at once after a break, then every 5 s
        assertEquals(FAILED, nextEvent());
        // The restart uses the saved port because the retry keeps the original URL; the 10 s wait
        // below covers the 5 s retry interval.
        standIn = new ContentGatewayStandIn(port, Paths.get("stubs/data"));
        assertEquals("connect", events.poll(10, TimeUnit.SECONDS));
        assertEquals(ContentGatewayClient.State.STATE_LOGGED_ON, client.getState());
    }

    @Test
    void failedConnectIsRetriedUntilStandInIsThere() throws Exception
    {
        ContentGatewayClient.ConnectParameters parameters = parameters("alice", "secret");
        // The retry policy is built from the same parameters, so it targets the port that is about
        // to be closed.
        client.setReconnectPolicy(new ReconnectPolicyRetry(parameters, 100, 100));
        int port = standIn.getPort();
        standIn.close();

        // a synchronous connect only reports its failure, and leaves the client free to connect again
        assertEquals(StatusCode.STATUS_CODE_NOT_CONNECTED, client.connect(parameters));
        assertEquals(ContentGatewayClient.State.STATE_INITIALIZED, client.getState());

        // Given the extra 0 argument, connect returns SUCCESS although nothing listens; failures
        // then arrive as events while the policy retries.
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.connect(parameters, 0));
        assertEquals(FAILED, nextEvent());
        // Two failures are awaited to show the attempt was repeated before the server returns.
        assertEquals(FAILED, nextEvent());
        standIn = new ContentGatewayStandIn(port, Paths.get("stubs/data"));
        awaitConnect();
    }

    @Test
    void findNextAlternativePassesDeadUrlToLiveOne() throws Exception
    {
        ContentGatewayStandIn first = standIn;
        standIn = new ContentGatewayStandIn(0, Paths.get("stubs/data"));
        ContentGatewayClient.ConnectParameters parameters = parameters("alice", "secret");
        parameters.url = "localhost:" + first.getPort();
        // The list holds the current URL, a port with no listener, and the second live server, in
        // that order. After the break, one failure at the dead port precedes the connect to the
        // live one.
        client.setReconnectPolicy(new ReconnectPolicyFindNextAlternative(
                serviceInstances(parameters.url, "localhost:" + deadPort(), "localhost:" + standIn.getPort()), parameters, 0, 100));
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.connect(parameters));

        first.close();
        assertEquals("break", nextEvent());
        assertEquals(FAILED, nextEvent());
        assertEquals("connect", nextEvent());
        assertEquals("localhost:" + standIn.getPort(), client.getServiceLocation());
        // A single session on the second server shows the client logged on there once.
        assertEquals(1, standIn.getSessions().size());
    }

    @Test
    void findRandomAlternativeReachesLiveOne() throws Exception
    {
        ContentGatewayClient.ConnectParameters parameters = parameters("alice", "secret");
        parameters.url = "localhost:" + deadPort();
        // The dead URL and the live one are both candidates, so the number of failures before a
        // connect varies; awaitConnect absorbs them.
        client.setReconnectPolicy(new ReconnectPolicyFindRandomAlternative(
                serviceInstances(parameters.url, "localhost:" + standIn.getPort()), parameters, 100, 100));
        assertEquals(StatusCode.STATUS_CODE_SUCCESS, client.connect(parameters, 0));
        assertEquals(FAILED, nextEvent());
        awaitConnect();
        assertEquals("localhost:" + standIn.getPort(), client.getServiceLocation());
    }

    /** Waits for onConnect, passing over the failed attempts before it. */
    void awaitConnect() throws InterruptedException
    {
        // Loops while the event is FAILED; a null from a timeout ends the loop and fails the
        // assertion below.
        Object event = nextEvent();
        while (FAILED.equals(event))
            event = nextEvent();
        assertEquals("connect", event);
        assertEquals(ContentGatewayClient.State.STATE_LOGGED_ON, client.getState());
    }

    static List<ServiceInstance> serviceInstances(String... urls)
    {
        // Each URL becomes its own ServiceInstance with one access point, in the order given.
        List<ServiceInstance> serviceInstances = new ArrayList<ServiceInstance>();
        for (String url : urls)
        {
            ServiceAccessPoint serviceAccessPoint = new ServiceAccessPoint();
            serviceAccessPoint.url = url;
            ServiceInstance serviceInstance = new ServiceInstance();
            serviceInstance.serviceAccessPointList.add(serviceAccessPoint);
            serviceInstances.add(serviceInstance);
        }
        return serviceInstances;
    }

    /** A loopback port where nothing listens. */
    static int deadPort() throws Exception
    {
        // Port 0 makes the system pick a free loopback port. Closing the socket on return leaves
        // that number with no listener.
        try (ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            return serverSocket.getLocalPort();
        }
    }
}
