// Stands in for the messaging framework's SystemInfo: the host, operating system and process of one end of a connection.
package com.ralnotro.middleware.service;

import com.ralnotro.middleware.activbase.MessageBuilder;
import com.ralnotro.middleware.activbase.MessageHandler;
import com.ralnotro.middleware.activbase.MessageValidator;
import com.ralnotro.middleware.activbase.MiddlewareException;
import com.ralnotro.middleware.genericmessage.Field;
import com.ralnotro.middleware.genericmessage.FieldContainer;
import com.ralnotro.middleware.genericmessage.FieldTraits;
import com.ralnotro.middleware.genericmessage.FieldType;
import com.ralnotro.middleware.genericmessage.MessageBase;
import com.ralnotro.middleware.genericmessage.MessageReference;
import com.ralnotro.middleware.genericmessage.MessageStorage;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class SystemInfo
{
    /** Version 1 of the versioned layout; also the first byte of news and symbol directory requests. */
    public static final short currentVersion1 = 1;

    public String hostName = "";
    public String operatingSystem = "";
    public long processId;

    /** Fills in the local machine. */
    public void populate()
    {
        try
        {
            hostName = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            hostName = "localhost";
        }
        operatingSystem = System.getProperty("os.name") + " " + System.getProperty("os.version");
        processId = ProcessHandle.current().pid();
    }

    /** The versioned layout: the version byte, host name, operating system, process id. */
    public void serialize(MessageBuilder messageBuilder) throws MiddlewareException
    {
        messageBuilder.appendUByte(currentVersion1);
        messageBuilder.appendString(hostName);
        messageBuilder.appendString(operatingSystem);
        messageBuilder.appendUInt(processId, MessageHandler.Endian.ENDIAN_LITTLE);
    }

    public void deserialize(MessageValidator messageValidator) throws MiddlewareException
    {
        messageValidator.validateUnsignedBinaryIntegralByte(currentVersion1, currentVersion1);
        hostName = messageValidator.validateString();
        operatingSystem = messageValidator.validateString();
        processId = messageValidator.validateUnsignedBinaryIntegralInt(MessageHandler.Endian.ENDIAN_LITTLE);
    }

    public void serializeGeneric(MessageBuilder messageBuilder) throws MiddlewareException
    {
        MessageReference.serialize(messageBuilder, Message.fieldsMap, new FieldContainer[] {
            new Field.Reference(Message.hostName, hostName),
            new Field.Reference(Message.operatingSystem, operatingSystem),
            new Field.Reference(Message.processId, processId) });
    }

    public void deserializeGeneric(MessageValidator messageValidator) throws MiddlewareException
    {
        MessageStorage messageStorage = new MessageStorage();
        messageStorage.deserialize(messageValidator, Message.fieldsMap);
        hostName = (String) messageStorage.get(Message.hostName);
        operatingSystem = (String) messageStorage.get(Message.operatingSystem);
        processId = (Long) messageStorage.get(Message.processId);
    }

    @Override
    public String toString()
    {
        return hostName + " (" + operatingSystem + ", process " + processId + ")";
    }

    static class Message extends MessageBase
    {
        static Map<Short, Field> fieldsMap = new HashMap<Short, Field>();
        static Field hostName = new Field((short) 1, FieldType.STRING, FieldTraits.MandatoryTraits);
        static Field operatingSystem = new Field((short) 2, FieldType.STRING, FieldTraits.MandatoryTraits);
        static Field processId = new Field((short) 3, FieldType.UINT32, FieldTraits.MandatoryTraits);

        static
        {
            addField(fieldsMap, hostName);
            addField(fieldsMap, operatingSystem);
            addField(fieldsMap, processId);
        }
    }
}
