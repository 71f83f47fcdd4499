/*
 * Plain holder for a feed type's short symbol, display name and time zone, with public fields and
 * no behaviour.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

public class ExchangeInfo {
    /**
     * The feed type short symbol. Example: NYS. This is sometimes also called exchange name.
     */
    public String symbol;

    /**
     * The name for the feed type.
     */
    public String name;

    /**
     * The time zone for the feed type.
     */
    public String timeZone;
}
