// Stands in for the messaging framework's ISerializable: an object that writes itself to and reads itself from a message.
package com.ralnotro.middleware.activbase;

public interface ISerializable
{
    void serialize(MessageBuilder messageBuilder) throws MiddlewareException;

    void deserialize(MessageValidator messageValidator) throws MiddlewareException;
}
