// Stands in for the messaging framework's MessageHandler: the message version shared by MessageBuilder and MessageValidator.
package com.ralnotro.middleware.activbase;

public class MessageHandler
{
    public enum Endian
    {
        ENDIAN_LITTLE
    }

    /** The version of a message built or read without one: the newest layout of every message. */
    public static final int CURRENT_MESSAGE_VERSION = 255;

    protected int messageVersion = CURRENT_MESSAGE_VERSION;

    public int getMessageVersion()
    {
        return messageVersion;
    }
}
