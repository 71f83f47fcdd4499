// Stands in for the messaging framework's TextString: a short text of single-byte (ISO-8859-1) characters.
package com.ralnotro.middleware.fieldtypes;

import java.nio.charset.StandardCharsets;

public class TextString extends ByteString
{
    /** Takes a body already read from a message: the same as set. */
    public void deserializeBody(byte[] data, int offset, int length)
    {
        set(data, offset, length);
    }

    public byte byteAt(int index)
    {
        return data[index];
    }

    @Override
    public String toString()
    {
        return new String(data, StandardCharsets.ISO_8859_1);
    }
}
