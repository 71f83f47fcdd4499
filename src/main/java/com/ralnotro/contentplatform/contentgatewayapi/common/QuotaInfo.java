package com.ralnotro.contentplatform.contentgatewayapi.common;

import java.util.HashMap;
import java.util.Map;

/**
 * One of the user's quotas and how much of it is in use, as read by UserStatsMessageSerializer.
 */
public class QuotaInfo {

    /**
     * What a quota limits. The id is the UINT8 value on the wire.
     */
    public enum QuotaType {
        /** Symbols subscribed to at the same time. */
        QUOTA_TYPE_SYMBOL_SUBSCRIPTIONS((short) 0),
        /** Subscription cookies held at the same time. */
        QUOTA_TYPE_SUBSCRIPTION_COOKIES((short) 1),
        /** Sessions logged on at the same time. */
        QUOTA_TYPE_CONCURRENT_SESSIONS((short) 2),
        /** Response blocks returned. */
        QUOTA_TYPE_RESPONSE_BLOCKS((short) 3);

        private final short id;

        QuotaType(short id) {
            this.id = id;
        }

        public short getId() {
            return id;
        }

        static Map<Short, QuotaType> codeToEnum = new HashMap<Short, QuotaType>();
        static {
            for (QuotaType t : QuotaType.values()) {
                codeToEnum.put(t.getId(), t);
            }
        }

        /**
         * Returns null for an id that has no constant.
         */
        public static QuotaType fromId(short id) {
            return codeToEnum.get(id);
        }
    }

    /** The quota's kind; null when the message did not say or gave an unknown id. */
    public QuotaType type;
    /** The quota: how many the user may have. */
    public long quota;
    /** The limit past which requests are refused. */
    public long hardLimit;
    /** How many are in use on this gateway. */
    public long localCount;
    /** How many are in use on other gateways. */
    public long remoteCount;
}
