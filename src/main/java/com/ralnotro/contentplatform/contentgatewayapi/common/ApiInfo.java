package com.ralnotro.contentplatform.contentgatewayapi.common;

/**
 * Build information of this API and of the middleware it runs on, as read from the release
 * properties by ContentGatewayClient.getApiInfo. A field stays null when its properties file is
 * missing.
 */
public class ApiInfo {
    /** API version, e.g. "1.2.3". */
    public String apiVersion;
    /** API build time. */
    public String apiBuildDateTime;
    /** Middleware version, e.g. "1.2.3". */
    public String middlewareVersion;
    /** Middleware build time. */
    public String middlewareBuildDateTime;
}
