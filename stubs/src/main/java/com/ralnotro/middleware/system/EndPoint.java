// Stands in for the messaging framework's EndPoint: an addressable mailbox; with a thread of its own it handles its messages in order on that thread.
package com.ralnotro.middleware.system;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public class EndPoint
{
    private final int id;
    private final Consumer<HeapMessage> handler;
    private final BlockingQueue<HeapMessage> queue;
    private final AtomicLong postedMessageCount = new AtomicLong();

    /**
     * @param handler    what is done with each message posted to the end point.
     * @param hasThread  true: messages are queued and handled on the end point's own thread;
     *                   false: they are handled on the thread that posts them.
     */
    public EndPoint(Consumer<HeapMessage> handler, boolean hasThread)
    {
        this.handler = handler;
        this.id = ActivSystem.getInstance().register(this);
        this.queue = hasThread ? new LinkedBlockingQueue<HeapMessage>() : null;
        if (hasThread)
        {
            Thread thread = new Thread(this::dispatch, "EndPoint-" + id);
            thread.setDaemon(true);
            thread.start();
        }
    }

    public int getId()
    {
        return id;
    }

    public long getPostedMessageCount()
    {
        return postedMessageCount.get();
    }

    public void postMessage(HeapMessage message)
    {
        postedMessageCount.incrementAndGet();
        if (queue != null)
            queue.add(message);
        else
            handler.accept(message);
    }

    private void dispatch()
    {
        while (true)
        {
            try
            {
                handler.accept(queue.take());
            }
            catch (InterruptedException e)
            {
                return;
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
        }
    }
}
