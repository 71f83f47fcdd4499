/*
 * Binds the realtime request helper to symbol-id-list parameters. The nested classes add no
 * members and exist so callers can name the request and response types through GetEqual.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.common.RealtimeResponseParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.SymbolIdListRequestParameters;

/**
 * Get End of Day data with symbol ids containing request parameters to send to the server.
 */
public class GetEqual extends RealtimeRequestHelper<SymbolIdListRequestParameters> {
    /**
     * The request parameter class that takes a SymbolIdList
     */
    public static class RequestParameters extends SymbolIdListRequestParameters { };
    /**
     * The response class to handle response parameters from the server.
     */
    public static class ResponseParameters extends RealtimeResponseParameters { }

    GetEqual() {
        // Package-private, so only code in this package creates the helper; it passes this
        // request's fixed char value to the superclass.
        super('\u2107');
    }
}
