// Stands in for the messaging framework's OpenServiceRequest: the first message on a connection, asking to open a service.
package com.ralnotro.middleware.service;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

public class OpenServiceRequest
{
    public String serviceId;
    public ProxyConnectionParameters proxyConnectionParameters;

    private int sourceEndPointId;
    private int returnEndPointId;

    public void setSourceEndPointAddress(int endPointId)
    {
        sourceEndPointId = endPointId;
    }

    public int getSourceEndPointAddress()
    {
        return sourceEndPointId;
    }

    /** Where the answer to the request is posted. */
    public void setReturnEndPointAddress(int endPointId)
    {
        returnEndPointId = endPointId;
    }

    public int getReturnEndPointAddress()
    {
        return returnEndPointId;
    }

    /** The service id. */
    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException
    {
        messageBuilder.appendString(serviceId);
    }
}
