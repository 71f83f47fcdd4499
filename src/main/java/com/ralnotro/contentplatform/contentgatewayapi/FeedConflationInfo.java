package com.ralnotro.contentplatform.contentgatewayapi;

/**
 * The conflation parameters for a way to combine multiple updates into one update for a given interval of time.
 */
public class FeedConflationInfo {
    /**
     * The table number for the feed type.
     */
    public char tableNumber;

    /**
     * The Permission Level of the update to conflate.
     */
    public short permissionLevel;

    /**
     * Minimum update interval (in milliseconds).
     */
    public int conflationInterval;

    /**
     * Previous minimum update interval (in milliseconds) that is used
     * to determine whether the interval has been changed to outside of acceptable limits.
     */
    public int previousConflationInterval;
}
