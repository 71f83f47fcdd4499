// Stands in for the messaging framework's ServiceAccessPoint: where a service instance is reached.
package com.ralnotro.middleware.service;

public class ServiceAccessPoint
{
    /** host:port */
    public String url;
}
