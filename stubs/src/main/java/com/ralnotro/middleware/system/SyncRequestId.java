// Stands in for the messaging framework's SyncRequestId: a request id whose replies a thread waits for.
package com.ralnotro.middleware.system;

import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.application.Application;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SyncRequestId
{
    /** Put in the queue to wake a waiting thread. */
    private static final HeapMessage interruption = new HeapMessage();

    private final RequestId requestId = new RequestId();
    private final BlockingQueue<HeapMessage> responses = new LinkedBlockingQueue<HeapMessage>();
    private final EndPoint endPoint = new EndPoint(this::receive, false);
    private final boolean isSingleResponse;
    private boolean hasResponse;
    private final boolean isInterruptible;
    private volatile Application application;
    private volatile StatusCode interruptionReason;

    public SyncRequestId()
    {
        this(false, true);
    }

    /**
     * @param isSingleResponse true: only the first reply is taken, later ones are dropped.
     * @param isInterruptible  true: ActivSystem.interruptWaitingThreads ends a wait for a reply.
     */
    public SyncRequestId(boolean isSingleResponse, boolean isInterruptible)
    {
        this.isSingleResponse = isSingleResponse;
        this.isInterruptible = isInterruptible;
        requestId.setEndPointAddress(endPoint.getId());
    }

    public void setApplication(Application application)
    {
        this.application = application;
    }

    public RequestId getRequestId()
    {
        return requestId;
    }

    /** The end point the replies are posted to. */
    public EndPoint getEndPoint()
    {
        return endPoint;
    }

    private synchronized void receive(HeapMessage response)
    {
        if (isSingleResponse && hasResponse)
            return;
        hasResponse = true;
        responses.add(response);
    }

    void interrupt(StatusCode reason, int applicationId)
    {
        if (isInterruptible && application != null && application.getApplicationId() == applicationId)
        {
            interruptionReason = reason;
            responses.add(interruption);
        }
    }

    /**
     * Waits for the next reply. A negative timeout waits without end.
     *
     * @return the reply, or null when none came within the timeout.
     */
    public HeapMessage getResponse(long timeoutPeriod) throws MiddlewareException
    {
        return take(timeoutPeriod);
    }

    public void getResponses(long timeoutPeriod, List<HeapMessage> responses) throws MiddlewareException
    {
        getResponses(timeoutPeriod, responses, false);
    }

    /**
     * Replaces the content of responses with the replies that came: once one came, when
     * doneOnPending; otherwise once one that completes the answer (not PENDING) came. It is empty
     * when none came within the timeout.
     */
    public void getResponses(long timeoutPeriod, List<HeapMessage> responses, boolean doneOnPending) throws MiddlewareException
    {
        responses.clear();
        long deadline = System.currentTimeMillis() + timeoutPeriod;
        while (true)
        {
            HeapMessage response = take(timeoutPeriod < 0 ? -1 : Math.max(0, deadline - System.currentTimeMillis()));
            if (response == null)
                return;
            responses.add(response);
            if (doneOnPending || response.getStatusCode() != StatusCode.STATUS_CODE_PENDING)
                return;
        }
    }

    private HeapMessage take(long timeoutPeriod) throws MiddlewareException
    {
        ActivSystem.getInstance().startWaiting(this);
        try
        {
            HeapMessage response = timeoutPeriod < 0 ? this.responses.take() : this.responses.poll(timeoutPeriod, TimeUnit.MILLISECONDS);
            if (response == interruption)
                throw new MiddlewareException(interruptionReason);
            return response;
        }
        catch (InterruptedException e)
        {
            throw new MiddlewareException(StatusCode.STATUS_CODE_FAILURE, "interrupted");
        }
        finally
        {
            ActivSystem.getInstance().stopWaiting(this);
        }
    }
}
