package com.ralnotro.contentplatform.contentgatewayapi.timeseries;

/**
 * Subtype of a TICK_TYPE_TRADE_INFO tick: the first byte of its conditions.
 */
public enum TickInfoSubType {

    /** Not an info tick. */
    TICK_TYPE_INFO_SUBTYPE_NONE(0),
    /** Limit up / limit down: price is the high limit, size the band depth. */
    TICK_TYPE_INFO_SUBTYPE_LULD(1),
    /** Trading status: first byte of buyer id is the status, seller id the reason. */
    TICK_TYPE_INFO_SUBTYPE_TRADING_STATUS(2);

    private final int id;

    TickInfoSubType(int id) {

        this.id = id;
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
     * @return Corresponding subtype; TICK_TYPE_INFO_SUBTYPE_NONE for an unknown id.
     */
    public static TickInfoSubType fromId(int id) {

        for (TickInfoSubType tickInfoSubType : values()) {
            if (tickInfoSubType.id == id) {
                return tickInfoSubType;
            }
        }

        return TICK_TYPE_INFO_SUBTYPE_NONE;
    }
}
