/*
 * Binds the realtime request helper to parameters that combine a symbol id list with permission
 * levels. The nested classes add no members and only let callers name the request and response
 * types through GetMatch.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.common.RealtimeResponseParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.SymbolIdListMatchExRequestParameters;

/**
 * Subscription update request with symbol ids and permission levels.
 */
public class GetMatch extends RealtimeRequestHelper<SymbolIdListMatchExRequestParameters> {

    /**
     * The request parameter class that takes a SymbolIdList and PermissionLevelList.
     */
    public static class RequestParameters extends SymbolIdListMatchExRequestParameters { }
    /**
     * The response class to handle response parameters from the server.
     */
    public static class ResponseParameters extends RealtimeResponseParameters { }

    GetMatch()
    {
        // Package-private, so only code in this package creates the helper; it passes a fixed char
        // value to the superclass.
        super('\u2127');
    }
}
