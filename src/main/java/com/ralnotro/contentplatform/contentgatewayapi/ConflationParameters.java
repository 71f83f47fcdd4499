/*
 * Carries the conflation settings a client asks for. A fresh instance requests no conflation, and
 * its interval is INVALID_CONFLATION_INTERVAL, meaning the interval is unset.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

public class ConflationParameters {
    /**
     * The type of conflation to set.
     */
    public ConflationType type = ConflationType.CONFLATION_TYPE_NONE;

    /**
     * Minimum update interval (in milliseconds) to set.
     */
    public int interval = INVALID_CONFLATION_INTERVAL;

    /**
     * If true, client requests that the server enables dynamic conflation on this interval. 
     */
    public boolean shouldEnableDynamicConflation;

    public static final int INVALID_CONFLATION_INTERVAL = -1;
}
