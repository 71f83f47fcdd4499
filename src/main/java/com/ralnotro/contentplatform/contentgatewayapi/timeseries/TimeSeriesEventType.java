package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

/**
 * Time series event type. Values are single bits, so an event type byte can carry several.
 */
public enum TimeSeriesEventType {

    TIME_SERIES_EVENT_TYPE_UNDEFINED(0),
    /** The front month of a rolling future changed. */
    TIME_SERIES_EVENT_TYPE_FUTURE_ROLLING_FRONT_MONTH_CHANGE(1);

    private final int value;

    TimeSeriesEventType(int value) {

        this.value = value;
    }

    /**
     * Get value
     *
     * @return Value (bit mask)
     */
    public int getValue() {

        return value;
    }
}
