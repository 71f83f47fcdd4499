// Stands in for the messaging framework's ServiceInstance: one instance of a service and its access points.
package com.ralnotro.middleware.service;

import java.util.ArrayList;
import java.util.List;

public class ServiceInstance
{
    public List<ServiceAccessPoint> serviceAccessPointList = new ArrayList<ServiceAccessPoint>();
}
