/*
 * Helpers shared by frame building and checking: the converters move big-endian integers between
 * ints and byte arrays, and calculateCRC and Chk_CRC share one CRC routine, so sent and received
 * frames are summed the same way.
 */
package com.talvivan.rcp;

/**
 * Byte conversions and the frame CRC. Multi-byte values are big-endian, high byte first. The CRC
 * is CRC-16/CCITT (polynomial 0x1021, initial value 0xFFFF, no reflection, no final xor) over the
 * type byte through the end mask, so the preamble and the two CRC bytes are not covered.
 */
public class RcpLib {

    /**
     * Fills from the last byte backwards, e.g. value 0x1234 with count 2 gives dst[offset]=0x12
     * and dst[offset+1]=0x34; with a count above 4 the leading bytes become 0.
     */
    public static void convertIntToByteArray(int value, byte[] dst, int offset, int count) {
        for (int i = count - 1; i >= 0; i--) {
            dst[offset + i] = (byte) (value & 0xFF);
            value >>>= 8;
        }
    }

    /**
     * Each step shifts in one masked byte; a count above 4 pushes the earliest bytes out of the
     * int.
     */
    public static int convertByteArrayToInt(byte[] src, int offset, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | (src[offset + i] & 0xFF);
        }
        return value;
    }

    /**
     * Same as covertUbytetoInt: (byte) 0xF0 gives 240, not -16.
     */
    public static int covertUShorttoInt(byte value) {
        return value & 0xFF;
    }

    public static int covertUbytetoInt(byte value) {
        return value & 0xFF;
    }

    public static int calculateCRC(RcpPacket p) {
        // The array spans header, payload and end mask, so crc16 runs on the same int form as a
        // received frame.
        int[] frame = new int[RcpPacket.PAYLOAD_INDEX + p.payload_len + 1];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = p.packet[i];
        }
        return crc16(frame, frame.length);
    }

    /**
     * Checks one whole received frame (bytes as sign-extended ints) against its two CRC bytes.
     * A frame too short for its stated length fails.
     */
    public static boolean Chk_CRC(int[] frame) {
        if (frame == null || frame.length < RcpPacket.PAYLOAD_INDEX)
            return false;

        // Payload length from bytes 3 and 4, high byte first; end is then the index of the first
        // CRC byte, and any elements past the two CRC bytes are ignored.
        int payload_len = ((frame[3] & 0xFF) << 8) | (frame[4] & 0xFF);
        int end = RcpPacket.PAYLOAD_INDEX + payload_len + 1;
        if (frame.length < end + 2)
            return false;

        int crc = ((frame[end] & 0xFF) << 8) | (frame[end + 1] & 0xFF);
        return crc == crc16(frame, end);
    }

    // bytes 1 .. end-1
    private static int crc16(int[] frame, int end) {
        int crc = 0xFFFF;
        // Starting at index 1 leaves the preamble out; masking each byte makes sign-extended
        // values harmless.
        for (int i = 1; i < end; i++) {
            crc ^= (frame[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
