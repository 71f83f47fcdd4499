package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

/**
 * Series type
 */
public enum SeriesType {

    /**
     * Data as ticks
     */
    TICK_SERIES_TYPE(0, "Ticks"),

    /**
     * 1 minute bars
     */
    INTRADAY_SERIES_TYPE_1_MINUTE(20, "1 Minute bars"),

    /**
     * 5 minute bars
     */
    INTRADAY_SERIES_TYPE_5_MINUTE(21, "5 Minute bars"),

    /**
     * Data as bars as specified by the period, units and format length
     */
    INTRADAY_SERIES_TYPE_SPECIFIED_MINUTE(22, "Minute bars as specified"),

    /**
     * Daily bars
     */
    HISTORY_SERIES_TYPE_DAILY(40, "Daily bars"),

    /**
     * Weekly bars
     */
    HISTORY_SERIES_TYPE_WEEKLY(41, "Weekly bars"),

    /**
     * Monthly bars
     */
    HISTORY_SERIES_TYPE_MONTHLY(42, "Monthly bars");

    /**
     * Ids are grouped by range: 0 for ticks, 20 and up for intraday bars, 40 and up for history
     * bars.
     */
    private int id;
    private String name;

    /**
     * Initializes series type
     *
     * @param id   series type id
     * @param name Display name
     */
    SeriesType(int id, String name) {

        this.id = id;
        this.name = name;
    }

    /**
     * Returns display name
     *
     * @return Display name
     */
    @Override
    public String toString() {

        // Gives the display name, not the constant name, so valueOf cannot read this string back.
        return name;
    }

    /**
     * Get id
     *
     * @return Id
     */
    public int getId() {

        return id;
    }

    /**
     * Convert from id
     *
     * @param id Id
     * @return Corresponding series type. Null if not found.
     */
    public static SeriesType fromId(int id) {

        // This switch must list every constant. Ids in the gaps, such as 23 or 39, return null,
        // and callers must handle that.
        switch (id) {

            case 0:
                return SeriesType.TICK_SERIES_TYPE;

            case 20:
                return SeriesType.INTRADAY_SERIES_TYPE_1_MINUTE;

            case 21:
                return SeriesType.INTRADAY_SERIES_TYPE_5_MINUTE;

            case 22:
                return SeriesType.INTRADAY_SERIES_TYPE_SPECIFIED_MINUTE;

            case 40:
                return SeriesType.HISTORY_SERIES_TYPE_DAILY;

            case 41:
                return SeriesType.HISTORY_SERIES_TYPE_WEEKLY;

            case 42:
                return SeriesType.HISTORY_SERIES_TYPE_MONTHLY;
        }

        return null;
    }
}
