// Stands in for the messaging framework's MonitorService: posts an end point's statistics at an interval and answers monitor requests.
package com.ralnotro.middleware.monitor;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.application.Application;
import com.ralnotro.middleware.system.EndPoint;
import com.ralnotro.middleware.system.HeapMessage;

import java.util.Timer;
import java.util.TimerTask;

public class MonitorService
{
    public static class Settings
    {
        /** Milliseconds between two statistics messages; 0 sends none. */
        public long statisticsPeriod = 60000;
    }

    /** The type of the statistics message and of the monitor request. */
    public static final char END_POINT_STATISTICS = '\u0c07';
    public static final char MONITOR_REQUEST = '\u0003';

    private final Application application;
    private final EndPoint monitoredEndPoint;
    private final EndPoint endPoint = new EndPoint(this::answer, true);
    private Timer timer;

    public MonitorService(Application application, EndPoint monitoredEndPoint)
    {
        this.application = application;
        this.monitoredEndPoint = monitoredEndPoint;
    }

    /** The end point that takes monitor requests. */
    public EndPoint getEndPoint()
    {
        return endPoint;
    }

    public synchronized void startMonitoring(Settings settings)
    {
        if (timer != null || settings.statisticsPeriod <= 0)
            return;
        timer = new Timer("MonitorService", true);
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                HeapMessage message = statistics(END_POINT_STATISTICS);
                // no port: every component of the monitored end point gets it
                message.setDestinationAddress(monitoredEndPoint.getId(), -1);
                monitoredEndPoint.postMessage(message);
            }
        }, settings.statisticsPeriod, settings.statisticsPeriod);
    }

    /** The statistics body: the end point's id and the count of messages posted to it. */
    private HeapMessage statistics(char messageType)
    {
        MessageBuilder messageBuilder = new MessageBuilder();
        try
        {
            messageBuilder.appendUInt(monitoredEndPoint.getId(), MessageHandler.Endian.ENDIAN_LITTLE);
            messageBuilder.appendULong(monitoredEndPoint.getPostedMessageCount(), MessageHandler.Endian.ENDIAN_LITTLE);
        }
        catch (MiddlewareException e)
        {
            throw new IllegalStateException(e);
        }
        HeapMessage message = application.createHeapMessage(messageType, messageBuilder.getLength());
        message.setMessageType(messageType);
        message.append(messageBuilder.getMessage(), 0, messageBuilder.getLength());
        return message;
    }

    /** Answers a monitor request with the statistics, back where the request came from. */
    private void answer(HeapMessage request)
    {
        HeapMessage response = statistics(request.getMessageType());
        response.setRequestId(request.getRequestId());
        response.setDestinationAddress(request.getSourceEndPointId(), request.getSourcePortId());
        application.getRouterService().getEndPoint().postMessage(response);
    }
}
