/*
 * Specialises the realtime helper for symbol-id-plus-count requests by fixing its request char in
 * the constructor. The nested classes are subtypes of the generic argument, so they are accepted
 * wherever the base type is.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.contentplatform.contentgatewayapi.common.RealtimeResponseParameters;
import com.ralnotro.contentplatform.contentgatewayapi.requestparameters.SymbolIdCountRequestParameters;

/**
 * GetNext realtime request.
 */
public class GetNext extends RealtimeRequestHelper<SymbolIdCountRequestParameters> {
    
    /**
     * Request Parameters
     */
    public static class RequestParameters extends SymbolIdCountRequestParameters {}
    
    /**
     * Response Parameters
     */
    public static class ResponseParameters extends RealtimeResponseParameters {}
    
    GetNext() {
        // This char is the only thing that separates this class from GetPrevious, which has the
        // same base, generic type and nested classes.
        super('\u2104');
    }
    
}
