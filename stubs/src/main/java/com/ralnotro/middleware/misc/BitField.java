// Stands in for the messaging framework's BitField: a run of bits inside an integer, read and written in place.
package com.ralnotro.middleware.misc;

public class BitField
{
    private final int offset;
    private final int length;
    private final long lowMask;

    /** A field of length bits starting at bit offset (bit 0 is the least significant); it must fit in 64 bits. */
    public BitField(int offset, int length)
    {
        if (offset < 0 || length < 1 || offset + length > 64)
            throw new IllegalArgumentException("bit field " + offset + "+" + length + " does not fit in 64 bits");
        this.offset = offset;
        this.length = length;
        this.lowMask = (length == 64) ? -1L : (1L << length) - 1;
    }

    /** The first bit after this field, where an adjacent field starts. */
    public int getOffsetPlusLength()
    {
        return offset + length;
    }

    /** The bits of this field, in place. */
    public long getMask()
    {
        return lowMask << offset;
    }

    /** The field's value taken out of value. */
    public long getShifted(long value)
    {
        return (value >>> offset) & lowMask;
    }

    /** value with this field replaced by fieldValue; bits of fieldValue that do not fit are dropped. */
    public long set(long value, long fieldValue)
    {
        return (value & ~getMask()) | ((fieldValue & lowMask) << offset);
    }
}
