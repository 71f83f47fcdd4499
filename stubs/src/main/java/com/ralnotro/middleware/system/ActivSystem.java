// Stands in for the messaging framework's ActivSystem: the process-wide registry of end points and of threads waiting for replies.
package com.ralnotro.middleware.system;

import com.ralnotro.middleware.StatusCode;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ActivSystem
{
    private static final ActivSystem instance = new ActivSystem();

    private final AtomicInteger nextEndPointId = new AtomicInteger(1);
    /** End points are held weakly: one lives as long as its owner (an application, a SyncRequestId) holds it. */
    private final Map<Integer, WeakReference<EndPoint>> endPoints = new ConcurrentHashMap<Integer, WeakReference<EndPoint>>();
    private final Set<SyncRequestId> waitingRequestIds = ConcurrentHashMap.newKeySet();

    public static ActivSystem getInstance()
    {
        return instance;
    }

    int register(EndPoint endPoint)
    {
        int id = nextEndPointId.getAndIncrement();
        if (id % 256 == 0)
            endPoints.values().removeIf(reference -> reference.get() == null);
        endPoints.put(id, new WeakReference<EndPoint>(endPoint));
        return id;
    }

    /** The end point with that id, or null. */
    public EndPoint getEndPoint(int endPointId)
    {
        WeakReference<EndPoint> reference = endPoints.get(endPointId);
        return reference == null ? null : reference.get();
    }

    void startWaiting(SyncRequestId syncRequestId)
    {
        waitingRequestIds.add(syncRequestId);
    }

    void stopWaiting(SyncRequestId syncRequestId)
    {
        waitingRequestIds.remove(syncRequestId);
    }

    /** Wakes the threads of that application that wait for replies; their waits fail with reason. */
    public void interruptWaitingThreads(StatusCode reason, int applicationId)
    {
        for (SyncRequestId syncRequestId : waitingRequestIds)
            syncRequestId.interrupt(reason, applicationId);
    }
}
