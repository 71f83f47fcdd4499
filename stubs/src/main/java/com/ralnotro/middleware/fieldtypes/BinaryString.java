// Stands in for the messaging framework's BinaryString: up to 255 raw bytes.
package com.ralnotro.middleware.fieldtypes;

import java.nio.charset.StandardCharsets;

public class BinaryString extends ByteString
{
    /** The bytes themselves (not a copy), exactly getSize() long. */
    public byte[] getData()
    {
        return data;
    }

    /** hex true: two upper-case hex digits per byte, such as "40A1"; false: the bytes as ISO-8859-1 characters. */
    public String toString(boolean hex)
    {
        if (!hex)
            return new String(data, StandardCharsets.ISO_8859_1);
        StringBuilder text = new StringBuilder();
        for (byte b : data)
            text.append(String.format("%02X", b & 0xFF));
        return text.toString();
    }

    /** Hex, as toString(true). */
    @Override
    public String toString()
    {
        return toString(true);
    }
}
