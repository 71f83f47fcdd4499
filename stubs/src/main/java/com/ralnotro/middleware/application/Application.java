// Stands in for the messaging framework's Application: one per process part, holding its managed end point, router service, monitor services and settings.
package com.ralnotro.middleware.application;

import com.ralnotro.middleware.monitor.MonitorService;
import com.ralnotro.middleware.service.RouterService;
import com.ralnotro.middleware.system.HeapMessage;
import com.ralnotro.middleware.system.IHeapMessageFactory;
import com.ralnotro.middleware.system.ManagedEndPoint;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Application
{
    public static class Settings
    {
        public final MonitorService.Settings monitorServiceSettings = new MonitorService.Settings();
    }

    private static final AtomicInteger nextApplicationId = new AtomicInteger(1);

    private final int applicationId = nextApplicationId.getAndIncrement();
    private final Settings settings = new Settings();
    private final ManagedEndPoint managedEndPoint = new ManagedEndPoint();
    private final RouterService routerService = new RouterService(this);
    private final Collection<MonitorService> monitorServices = new CopyOnWriteArrayList<MonitorService>();
    private volatile IHeapMessageFactory heapMessageFactory;

    public int getApplicationId()
    {
        return applicationId;
    }

    public Settings getSettings()
    {
        return settings;
    }

    public ManagedEndPoint getManagedEndPoint()
    {
        return managedEndPoint;
    }

    public RouterService getRouterService()
    {
        return routerService;
    }

    public Collection<MonitorService> getMonitorServices()
    {
        return monitorServices;
    }

    /** The factory that the messages this application receives are taken from, or null. */
    public IHeapMessageFactory getHeapMessageFactory()
    {
        return heapMessageFactory;
    }

    public void setHeapMessageFactory(IHeapMessageFactory heapMessageFactory)
    {
        this.heapMessageFactory = heapMessageFactory;
    }

    /** A message of that type and size from the factory, or a new one when there is none. */
    public HeapMessage createHeapMessage(char messageType, int messageSize)
    {
        IHeapMessageFactory factory = heapMessageFactory;
        return factory == null ? new HeapMessage(messageSize, false) : factory.createHeapMessage(messageType, messageSize);
    }
}
