package com.ralnotro.contentplatform.example;

import com.ralnotro.contentplatform.contentgatewayapi.ContentGatewayClient;
import com.ralnotro.middleware.StatusCode;
import com.ralnotro.middleware.application.Application;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Connects to a Content Gateway, runs one request of each kind and disconnects.
 * Arguments: url (host:port), user, password.
 */
public class ContentGatewayExample
{
    public static void main(String[] args) throws Exception
    {
        CountDownLatch disconnected = new CountDownLatch(1);
        ContentGatewayClient client = new ContentGatewayClient(new Application())
        {
            @Override
            public void onDisconnect()
            {
                System.out.println("disconnected");
                disconnected.countDown();
            }
        };

        ContentGatewayClient.ConnectParameters connectParameters = new ContentGatewayClient.ConnectParameters();
        connectParameters.url = args[0];
        connectParameters.userId = args[1];
        connectParameters.password = args[2];
        StatusCode statusCode = client.connect(connectParameters);
        System.out.println("connect: " + statusCode + ", state " + client.getState());
        if (statusCode != StatusCode.STATUS_CODE_SUCCESS)
            return;
        System.out.println("protocol versions: " + client.getProtocolVersion() + ", symbol directory "
                           + client.getSymbolDirectoryProtocolVersion() + ", time series " + client.getTimeSeriesProtocolVersion());

        client.setReconnectPolicy(null);
        client.disconnect();
        disconnected.await(10, TimeUnit.SECONDS);
    }
}
