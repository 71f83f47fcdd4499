// Stands in for the messaging framework's PortGenerator: hands out the ports of an end point, from 0 up.
package com.ralnotro.middleware.system;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PortGenerator
{
    private static final Map<Integer, AtomicInteger> nextPorts = new ConcurrentHashMap<Integer, AtomicInteger>();

    public static int generateNewPort(int endPointId)
    {
        return nextPorts.computeIfAbsent(endPointId, id -> new AtomicInteger()).getAndIncrement();
    }
}
