/*
 * Describes a Content Gateway server as reported in response to an info request: its version,
 * system information, which optional services are available, its overall service state, its
 * permission levels and its conflation capabilities. serviceState takes one of the SERVICE_STATE_*
 * values. flags is a bitmask built from the FLAG_* powers of two, so several changes can be
 * reported at once and each one is tested with a bitwise AND; for example 0x05 means both the
 * history and the news server states changed. The collection and object members start non-null, so
 * callers can read them before any data has been filled in.
 */
package com.ralnotro.contentplatform.contentgatewayapi;

import com.ralnotro.middleware.service.SystemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The response class for a GetContentGatewayInfo request.
 */
public class ContentGatewayInfo {
    /**
     * Content Gateway is in the Online service state.
     * Indicates that all the services of Content Gateway are online.
     */
    public static final short SERVICE_STATE_ONLINE = 0;

    /**
     * Content Gateway is in the Partially Online service state.
     * Indicates that only some of the services of Content Gateway are online.
     */
    public static final short SERVICE_STATE_PARTIALLY_ONLINE = 1;

    /**
     * Content Gateway is Offline.
     * Indicates that none of the services of Content Gateway are online.
     */
    public static final short SERVICE_STATE_OFFLINE = 2;

    /**
     * Content Gateway is in the Maintenance service state.
     */
    public static final short SERVICE_STATE_MAINTENANCE = 3;

    /**
     * Content Gateway does not support heart beat events.
     */
    public static final short SERVICE_STATE_NOT_SUPPORTED = 4;

    /** No update available. */
    public static final short FLAG_NONE = 0x00;

    /** History service state has been updated. */
    public static final short FLAG_HISTORY_SERVICE_CHANGED = 0x01;

    /** Symbol Directory service state has been updated. */
    public static final short FLAG_SYMBOL_DIRECTORY_SERVICE_CHANGED = 0x02;

    /** News Server service state has been updated. */
    public static final short FLAG_NEWS_SERVER_SERVICE_CHANGED = 0x04;

    /** CG service state has been updated. */
    public static final short FLAG_CG_SERVICE_STATE_CHANGED = 0x08;


    /**
     * The version of ContentGateway.
     */
    public String version;

    /**
     * System information.
     */
    public SystemInfo systemInfo = new SystemInfo();

    /**
     * Is timeseries (history and intraday) data available on this server.
     */
    public boolean isHistoryServiceAvailable;

    /**
     * Is symbol directory data available on this server.
     */
    public boolean isSymbolDirectoryServiceAvailable;

    /**
     * Is news server available on this server.
     */
    public boolean isNewsServerServiceAvailable;
    
    /**
     * Does the server support RequestIds in database update messages.
     */
    public boolean isRequestIdInUpdatesAvailable;

    /**
     * The state of the Content Gateway service.
     */
    public short serviceState;

    /**
     * The types of permission levels on this Content Gateway server.
     */
    public List<Short> permissionLevelList = new ArrayList<Short>();

    /**
     * The conflation parameters.
     */
    public ConflationInfo conflationInfo = new ConflationInfo();

    /**
     * A bitmap representation of the changed CG state.
     * You can test which state has changed using the FLAG_* values. See the FLAG_* attributes for more
     * details.
     */
    public short flags;

    /**
     * Convert the service state to string.
     * @param serviceState The service state.
     * @return The string description of the given service state.
     */
    public static String serviceStateToString(short serviceState) {
        // Maps each SERVICE_STATE_* constant to a readable label. The constants are compile-time
        // short values, so they can serve directly as case labels; for example 1 gives "Partially
        // Online".
        switch (serviceState) {
            case SERVICE_STATE_ONLINE: return "Online";
            case SERVICE_STATE_PARTIALLY_ONLINE: return "Partially Online";
            case SERVICE_STATE_OFFLINE: return "Offline";
            case SERVICE_STATE_MAINTENANCE: return "Maintenance";
            case SERVICE_STATE_NOT_SUPPORTED: return "Not Supported";
            // Any value outside 0 to 4 falls through to this lowercase label rather than throwing,
            // so values received from a server can be passed straight in.
            default: return "unknown";
        }
    }
}
