package com.ralnotro.contentplatform.contentgatewayapi.requestparameters;

/**
 * Defines the user context for a request, which will be sent to the server.
 * <p/>
 * The user context is a string that is set by the client.
 * <p/>
 * The default value is an empty string.
 */
public class RequestParameters {
    /**
     * This defaults to an empty string rather than null, so serialization can always append it.
     */
    public String userContext = "";
}
