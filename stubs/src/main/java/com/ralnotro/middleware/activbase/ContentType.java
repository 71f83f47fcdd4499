// Stands in for the messaging framework's ContentType: the kind of a field's content in a generic message, written as one byte before it.
package com.ralnotro.middleware.activbase;

import com.ralnotro.middleware.StatusCode;

public enum ContentType
{
    UINT8, UINT16, UINT32, UINT64, INT32, BOOLEAN, STRING, ACTIV_UINT, ACTIV_DATE, ACTIV_BINARY_STRING, ADDRESS, UUID,
    /** A count, then the elements. */
    SEQUENCE,
    /** A count, then key and value pairs. */
    ASSOCIATED_SEQUENCE,
    /** A nested generic message: it carries no length prefix of its own. */
    MESSAGE;

    private static final ContentType[] values = values();

    public static ContentType fromId(short id) throws MiddlewareException
    {
        if (id >= values.length)
            throw new MiddlewareException(StatusCode.STATUS_CODE_INVALID_PARAMETER, "unknown content type " + id);
        return values[id];
    }
}
