// Stands in for the messaging framework's FieldContainer: one field of a generic message that is being written.
package com.ralnotro.middleware.genericmessage;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MiddlewareException;

public interface FieldContainer
{
    /** False when the field is left out of the message. */
    boolean isPresent() throws MiddlewareException;

    void serialize(MessageBuilder messageBuilder) throws MiddlewareException;
}
