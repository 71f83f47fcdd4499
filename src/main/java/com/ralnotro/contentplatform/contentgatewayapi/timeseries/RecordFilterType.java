package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

/**
 * Record filter type. Used to filter out data returned in data request.
 * <p> This enum consolidates TICK_RECORD_FILTER_TYPE_XXX and INTRADAY_RECORD_FILTER_TYPE_XXX.
 */
public enum RecordFilterType {

    /**
     * All data with all bid, ask and trades
     */
    TICK_RECORD_FILTER_TYPE_ALL(0, "All", true),
    /**
     * All Trades data which had a resulting trade
     */
    TICK_RECORD_FILTER_TYPE_ALL_TRADES(1, "All Trades", true),
    /**
     * Regular Trades only
     */
    TICK_RECORD_FILTER_TYPE_REGULAR_TRADES(2, "Regular Trades", true),
    /**
     * All Quotes, combination of bid, ask and quote value
     */
    TICK_RECORD_FILTER_TYPE_ALL_QUOTES(3, "All Quotes", true),
    /**
     * All Bids
     */
    TICK_RECORD_FILTER_TYPE_ALL_BIDS(4, "All Bids", true),
    /**
     * All Asks
     */
    TICK_RECORD_FILTER_TYPE_ALL_ASKS(5, "Asks", true),
    /**
     * Informational messages only, such as closing prices etc
     */
    TICK_RECORD_FILTER_TYPE_INFO(6, "Information", true),

    /**
     * Regular trades only.
     */
    INTRADAY_RECORD_FILTER_TYPE_REGULAR_TRADES(0, "Regular Trades Only", false),

    /**
     * Return all trades.
     */
    INTRADAY_RECORD_FILTER_TYPE_ALL(1, "All Trades", false),

    /**
     * Return all trades plus vwap only bars with zero volumes.
     */
    INTRADAY_RECORD_FILTER_TYPE_ALL_PLUS_VWAP(2, "All + VWAP Only Bars", false);

    /**
     * Ids repeat across the two groups; for example 0 is both the tick "All" filter and the
     * intraday regular-trades filter. The id is only meaningful together with isTick.
     */
    private short id;
    private String name;
    private boolean isTick;

    /**
     * Initializes record filter type
     *
     * @param id     Id
     * @param name   Display name
     * @param isTick Whether this filter type is for tick series
     */
    RecordFilterType(int id, String name, boolean isTick) {

        // The id arrives as an int and is narrowed to short; the ids shown are all in 0 to 6.
        this.id = (short) id;
        this.name = name;
        this.isTick = isTick;
    }

    /**
     * Returns string representation
     *
     * @return String representation of this object
     */
    @Override
    public String toString() {

        // Display names can repeat, since "All Trades" is used by both a tick filter and an
        // intraday filter, so this string does not identify the constant.
        return name;
    }

    /**
     * Get id
     *
     * @return Id
     */
    public short getId() {

        return id;
    }

    /**
     * Get if this filter type is for tick series.
     *
     * @return Tick
     */
    public boolean isTick() {

        // Check this before interpreting the id, because tick and intraday ids overlap.
        return isTick;
    }
}
