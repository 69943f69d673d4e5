/*
 * Reads varints and varint-length-prefixed strings from a ByteBuffer, advancing its position.
 */
package me.m56738.smoothcoasters.api;

import java.nio.ByteBuffer;

class Util {
    public static int readVarInt(ByteBuffer buffer) {
        int i = 0;
        int j = 0;
        byte b;

        do {
            b = buffer.get();
            // Each byte adds its low seven bits at the next 7-bit slot, e.g. 0xAC then 0x02 gives
            // 44 + 256 = 300.
            i |= (b & 0x7F) << j++ * 7;
            if (j > 5) {
                throw new IllegalArgumentException();
            }
        } while ((b & 0x80) != 0);
        return i;
    }

    public static String readString(ByteBuffer buffer) {
        byte[] bytes = new byte[readVarInt(buffer)];
        buffer.get(bytes);
        return new String(bytes);
    }
}
