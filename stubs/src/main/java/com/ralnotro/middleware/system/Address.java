// Stands in for the messaging framework's Address: an end point id and a port id on it.
package com.ralnotro.middleware.system;

public class Address
{
    private final int endPointId;
    private final int portId;

    public Address()
    {
        this(0, 0);
    }

    public Address(int endPointId, int portId)
    {
        this.endPointId = endPointId;
        this.portId = portId;
    }

    public int getEndPointId()
    {
        return endPointId;
    }

    public int getPortId()
    {
        return portId;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Address && ((Address) other).endPointId == endPointId && ((Address) other).portId == portId;
    }

    @Override
    public int hashCode()
    {
        return endPointId * 31 + portId;
    }
}
