// Stands in for the messaging framework's ProxyConnectionParameters: the proxy a connection goes through; this replacement connects directly, so it holds nothing.
package com.ralnotro.middleware.service;

public class ProxyConnectionParameters
{
}
