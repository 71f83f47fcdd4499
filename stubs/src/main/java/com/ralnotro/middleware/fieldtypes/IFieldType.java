// Stands in for the messaging framework's IFieldType: a value type that reads itself from a message and may be unset.
package com.ralnotro.middleware.fieldtypes;

import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;

public interface IFieldType
{
    /** Reads a length byte n (0 = unset), fails if n > maxLength, then reads the n-byte body. */
    void deserialize(MessageValidator messageValidator, int maxLength) throws MiddlewareException;

    boolean isInitialized();

    /** The value as text; empty when unset. */
    String toString();
}
