package com.ralnotro.contentplatform.contentgatewayapi.common;

/**
 * The encoded field list of a record, response block or news story, as it came off the wire.
 * FieldListValidator decodes it.
 */
public class FieldData {

    /**
     * Bytes with the count of those in use.
     */
    public static class Buffer {
        private byte[] data = new byte[0];
        private int dataLength;

        public byte[] getBuffer() {
            return data;
        }

        public int getDataLength() {
            return dataLength;
        }

        /**
         * Makes room for length bytes, which the caller then fills.
         */
        public void setDataLength(int length) {
            if (data.length < length)
                data = new byte[length];
            dataLength = length;
        }
    }

    public final Buffer buffer = new Buffer();

    public void reset() {
        buffer.setDataLength(0);
    }
}
