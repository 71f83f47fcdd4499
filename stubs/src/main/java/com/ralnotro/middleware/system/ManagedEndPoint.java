// Stands in for the messaging framework's ManagedEndPoint: an end point with a thread that hands each message to the component at its port.
package com.ralnotro.middleware.system;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ManagedEndPoint
{
    private final Map<Integer, IComponent> components = new ConcurrentHashMap<Integer, IComponent>();
    private final EndPoint endPoint = new EndPoint(this::dispatch, true);

    public EndPoint getEndPoint()
    {
        return endPoint;
    }

    public void setComponent(IComponent component, int portId)
    {
        components.put(portId, component);
    }

    /**
     * A request goes to onRequest and a reply (a message with a request id) to onResponse of the
     * component at the request id's port; any other message goes to onMessage of the component at
     * its destination port, or of every component when that port has none.
     */
    private void dispatch(HeapMessage message)
    {
        if (message.isRequest())
        {
            IComponent component = components.get(message.getDestinationPortId());
            if (component != null)
                component.onRequest(message);
        }
        else if (!message.getRequestId().isEmpty())
        {
            IComponent component = components.get(message.getRequestId().getPortId());
            if (component != null)
                component.onResponse(message);
        }
        else
        {
            IComponent component = components.get(message.getDestinationPortId());
            if (component != null)
                component.onMessage(message);
            else
                for (IComponent each : components.values())
                    each.onMessage(message);
        }
    }
}
