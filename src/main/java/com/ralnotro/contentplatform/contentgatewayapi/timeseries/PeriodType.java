package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

/**
 * Period type
 */
public enum PeriodType {

    /**
     * Present time
     */
    PERIOD_TYPE_NOW(0, "Present Time"),

    /**
     * Infinity
     */
    PERIOD_TYPE_INFINITY(1, "Infinity"),

    /**
     * Local DateTime
     */
    PERIOD_TYPE_LOCAL_DATE_TIME(2, "Local Date Time"),

    /**
     * UTC DateTime
     */
    PERIOD_TYPE_UTC_DATE_TIME(3, "UTC Date Time"),

    /**
     * Trading day count
     */
    PERIOD_TYPE_TRADING_DAY_COUNT(4, "Trading Day Count"),

    /**
     * Data point count
     */
    PERIOD_TYPE_DATA_POINT_COUNT(5, "Data Point Count"),

    /**
     * Data point address. Request will start from the specified tick.
     */
    PERIOD_TYPE_DATA_POINT_ADDRESS(6, "Data Point Address");

    /**
     * The id is the wire value Period.serialize writes as one byte, so it must stay unique, lie in
     * 0 to 255 and match fromId.
     */
    private int id;
    private String name;

    /**
     * Initializes period type
     *
     * @param id   Id
     * @param name Display name
     */
    PeriodType(int id, String name) {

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
     * @return Corresponding period type. Null if not found.
     */
    public static PeriodType fromId(int id) {

        // This switch must list every constant; an id it leaves out returns null, which
        // Period.deserialize rejects.
        switch (id) {

            case 0:
                return PERIOD_TYPE_NOW;

            case 1:
                return PERIOD_TYPE_INFINITY;

            case 2:
                return PERIOD_TYPE_LOCAL_DATE_TIME;

            case 3:
                return PERIOD_TYPE_UTC_DATE_TIME;

            case 4:
                return PERIOD_TYPE_TRADING_DAY_COUNT;

            case 5:
                return PERIOD_TYPE_DATA_POINT_COUNT;

            case 6:
                return PERIOD_TYPE_DATA_POINT_ADDRESS;
        }

        return null;
    }
}
