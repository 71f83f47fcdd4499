/*
 * Plain holder for the single bandwidth limit, in bits per second, that a client supplies for
 * conflation.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

public class ClientConflationParameters {
    /**
     * Threshold used in client driven bandwidth management to determine the achievable bandwidth in bps (bits per second).
     */
    public long bandwidthThreshold;
}
