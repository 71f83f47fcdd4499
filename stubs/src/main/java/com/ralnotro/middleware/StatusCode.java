// Stands in for the messaging framework's StatusCode: result codes, each with the id it has on the wire.
package com.ralnotro.middleware;

public enum StatusCode
{
    STATUS_CODE_SUCCESS,
    STATUS_CODE_PENDING,
    STATUS_CODE_FAILURE,
    STATUS_CODE_TIMEOUT,
    STATUS_CODE_UNRECOGNIZED,
    STATUS_CODE_NOT_CONNECTED,
    STATUS_CODE_WRONG_STATE,
    STATUS_CODE_INVALID_USER,
    STATUS_CODE_INVALID_PASSWORD,
    STATUS_CODE_INVALID_LENGTH,
    STATUS_CODE_NOT_SUPPORTED,
    STATUS_CODE_INVALID_PARAMETER,
    STATUS_CODE_INVALID_VERSION,
    STATUS_CODE_NOT_FOUND,
    STATUS_CODE_UNDEFINED_FIELD,
    STATUS_CODE_FUNCTION_NOT_AVAILABLE,
    STATUS_CODE_STALE,
    STATUS_CODE_SOURCE_NOT_FOUND,
    STATUS_CODE_SOURCE_NOT_PERMISSIONED,
    STATUS_CODE_RELATIONSHIP_NOT_FOUND,
    STATUS_CODE_RELATIONSHIP_NOT_PERMISSIONED,
    STATUS_CODE_NAVIGATION_NOT_FOUND,
    STATUS_CODE_NAVIGATION_NOT_PERMISSIONED,
    STATUS_CODE_INVALID_TABLE,
    STATUS_CODE_TABLE_NOT_AVAILABLE,
    STATUS_CODE_TARGET_NOT_FOUND,
    STATUS_CODE_TARGET_NOT_PERMISSIONED,
    STATUS_CODE_PERMISSION_LEVEL_NOT_AVAILABLE;

    private static final StatusCode[] values = values();

    /** The id that stands for this status on the wire. */
    public short getId()
    {
        return (short) ordinal();
    }

    /** Turns a wire id back into its status; an unknown id is a failure. */
    public static StatusCode idToStatusCode(short id)
    {
        return (id >= 0 && id < values.length) ? values[id] : STATUS_CODE_FAILURE;
    }
}
