package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

/**
 * Tick type: the low 4 bits of a tick's type byte.
 */
public enum TickType {

    TICK_TYPE_NONE(0),
    TICK_TYPE_TRADE(1),
    TICK_TYPE_CORRECTED_TRADE(2),
    TICK_TYPE_TRADE_CORRECTION(3),
    TICK_TYPE_FORM_T_TRADE(4),
    TICK_TYPE_TRADE_NON_REGULAR(5),
    TICK_TYPE_DELETED_TRADE(6),
    TICK_TYPE_TRADE_CANCEL(7),
    TICK_TYPE_FILTERED_TRADE(8),
    TICK_TYPE_BID(9),
    TICK_TYPE_ASK(10),
    TICK_TYPE_TRADE_INFO(11);

    private final int id;

    TickType(int id) {

        this.id = id;
    }

    /**
     * Get id
     *
     * @return Id, 0 to 15
     */
    public int getId() {

        return id;
    }

    /**
     * Convert from id
     *
     * @param id Id
     * @return Corresponding tick type; TICK_TYPE_NONE for an unknown id.
     */
    public static TickType fromId(int id) {

        for (TickType tickType : values()) {
            if (tickType.id == id) {
                return tickType;
            }
        }

        return TICK_TYPE_NONE;
    }
}
