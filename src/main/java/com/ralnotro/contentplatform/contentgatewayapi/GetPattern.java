/*
 * Realtime pattern request typed on the extended pattern parameters. GetMetaData gets an instance
 * through ContentGatewayClient.getPattern(), fills RequestParameters with a symbol pattern and a
 * request block, and then calls sendRequest.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.common.RealtimeResponseParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.PatternExRequestParameters;

/**
 * GetPattern realtime request.
 */
public class GetPattern extends RealtimeRequestHelper<PatternExRequestParameters> {

    /**
     * Request Parameters
     */
    public static class RequestParameters extends PatternExRequestParameters {}
    
    /**
     * Response Parameters
     */
    public static class ResponseParameters extends RealtimeResponseParameters {}
    
    /**
     * Package-private, so outside code obtains the instance through the client and cannot
     * construct it.
     */
    GetPattern() {
        super('\u2124');
    }
    
}
