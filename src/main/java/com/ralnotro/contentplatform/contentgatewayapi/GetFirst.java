/*
 * Binds the realtime request helper to table-number parameters. The nested classes add no members
 * and only let callers name the request and response types through GetFirst.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.common.RealtimeResponseParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.TableNumberRequestParameters;

/**
 * First update request.
 */
public class GetFirst extends RealtimeRequestHelper<TableNumberRequestParameters> {
    /**
     * The request parameter class that takes a TableNumber.
     */
    public static class RequestParameters extends TableNumberRequestParameters { }
    /**
     * The response class to handle response parameters from the server.
     */
    public static class ResponseParameters extends RealtimeResponseParameters { }

    GetFirst()
    {
        // Package-private, so only code in this package creates the helper; it passes a fixed char
        // value to the superclass.
        super('\u2102');
    }
}
