// Stands in for the messaging framework's Uuid: a random 128-bit identifier.
package com.ralnotro.middleware.activbase;

import java.util.UUID;

public class Uuid
{
    private final UUID uuid;

    public Uuid()
    {
        this(UUID.randomUUID());
    }

    private Uuid(UUID uuid)
    {
        this.uuid = uuid;
    }

    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException
    {
        messageBuilder.appendULong(uuid.getMostSignificantBits(), MessageHandler.Endian.ENDIAN_LITTLE);
        messageBuilder.appendULong(uuid.getLeastSignificantBits(), MessageHandler.Endian.ENDIAN_LITTLE);
    }

    public static Uuid deserialize(MessageValidator messageValidator) throws MiddlewareException
    {
        long mostSignificantBits = messageValidator.validateUnsignedBinaryIntegral(8, MessageHandler.Endian.ENDIAN_LITTLE);
        return new Uuid(new UUID(mostSignificantBits, messageValidator.validateUnsignedBinaryIntegral(8, MessageHandler.Endian.ENDIAN_LITTLE)));
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Uuid && uuid.equals(((Uuid) other).uuid);
    }

    @Override
    public int hashCode()
    {
        return uuid.hashCode();
    }

    @Override
    public String toString()
    {
        return uuid.toString();
    }
}
