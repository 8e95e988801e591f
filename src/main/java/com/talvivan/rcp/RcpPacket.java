/*
 * Builds and checks packets of a framed byte protocol in one shared buffer. Byte 0 is the preamble
 * 0xBB, byte 1 the type, byte 2 the code, bytes 3 and 4 the payload length, then the payload from
 * index 5, the end mask 0x7E and a two-byte CRC. Encoding runs startEncodePacket, then the caller
 * writes the payload into packet, then endEncodePacket. checkValidPacket checks framing, CRC and
 * payload shape of the frame in packet, using payload_len set by checkPacketSize.
 * checkExpectedResponse or checkExpectedNotification then either returns or throws an
 * RcpException. Every caller shares INSTANCE, so its buffer and lengths are shared state.
 */
package com.talvivan.rcp;

public class RcpPacket {
    /**
     * Created eagerly, and the constructor is private, so this one object and its single buffer
     * are the only ones; getInstance returns the same object.
     */
    public static final RcpPacket INSTANCE = new RcpPacket();

    /**
     * Everything except the payload: five header bytes, one end-mask byte and two CRC bytes, 5 + 1
     * + 2 = 8.
     */
    private static final int PACKET_LEN_EXCLUDING_PAYLOAD = 8;
    /**
     * The header is preamble, type, code and two length bytes, so the payload always starts at
     * index 5; RcpResponse uses the same offset when parsing.
     */
    public static final int PAYLOAD_INDEX = 5;

    /**
     * Only checkPacketSize changes this, and only upward, so the buffer never shrinks.
     */
    private int max_payload_len = 256;

    protected int payload_len;
    /**
     * Counts bytes through the end mask, or through the CRC when hasRssi is passed; set only by
     * checkPacketSize.
     */
    protected int packet_len;
    /**
     * Always sized max_payload_len + 8; protected, so code in this package can write the payload
     * or place a received frame here.
     */
    protected byte[] packet;

    private RcpPacket() {
        packet = new byte[max_payload_len + PACKET_LEN_EXCLUDING_PAYLOAD];
    }

    public static RcpPacket getInstance() {
        return INSTANCE;
    }

    private byte getPreamble() {
        return packet[0];
    }

    private byte getType() {
        return packet[1];
    }

    private byte getCode() {
        return packet[2];
    }

    /**
     * The position comes from payload_len, so this reads the right byte only once payload_len
     * matches the frame held in packet.
     */
    private byte getEndMask() {
        return packet[PAYLOAD_INDEX + payload_len];
    }

    /**
     * Reads the two bytes right after the end mask, e.g. indexes 11 and 12 for a 5-byte payload.
     */
    private int getUCRC16() throws RcpException {
        return RcpLib.convertByteArrayToInt(packet, PAYLOAD_INDEX + payload_len + 1, 2);
    }

    /**
     * Grows the buffer when the payload does not fit: a payload of 300 sets max_payload_len to 300
     * and allocates a new 308-byte array. The new array replaces the old one and starts empty, so
     * call this before anything is written into packet.
     */
    public void checkPacketSize(int payload_len, boolean hasRssi) {
        if (payload_len > max_payload_len) {
            max_payload_len = payload_len;
            packet = new byte[max_payload_len + PACKET_LEN_EXCLUDING_PAYLOAD];
        }

        this.payload_len = payload_len;

        // With hasRssi the length also covers the two CRC bytes, e.g. a 4-byte payload gives 5 + 4
        // + 3 = 12; without it 5 + 4 + 1 = 10, ending at the end mask.
        if(hasRssi)
            packet_len = PAYLOAD_INDEX + payload_len + 3;

        else
            packet_len = PAYLOAD_INDEX + payload_len + 1;
    }

    /**
     * Writes everything except the payload and the CRC; the caller then fills payload_len bytes
     * from PAYLOAD_INDEX before calling endEncodePacket.
     */
    public void startEncodePacket(byte type, byte code, int payload_len, boolean hasRssi) throws RcpException {
        checkPacketSize(payload_len, hasRssi);

        packet[0] = (byte) 0xBB; // preamble
        packet[1] = type;
        packet[2] = code;
        RcpLib.convertIntToByteArray(payload_len, packet, 3, 2);
        // Written now because its position is fixed by payload_len; later payload writes must stay
        // below this index.
        packet[PAYLOAD_INDEX + payload_len] = (byte) 0x7E; // end mask
    }

    /**
     * Must come last: it passes the whole packet to RcpLib.calculateCRC and stores the result
     * right after the end mask, so any later change to the payload leaves a stale CRC.
     */
    public void endEncodePacket() throws RcpException {
        int crc = RcpLib.calculateCRC(this);
        RcpLib.convertIntToByteArray(crc, packet, PAYLOAD_INDEX + payload_len + 1, 2);
    }

    /**
     * The payload must be exactly length bytes; used for codes whose payload size is fixed.
     */
    private void checkValidPayloadFormat0(int length) throws RcpException {
        if (payload_len != length)
            throw new RcpException("invalid packet format", (byte) 3);
    }

    /**
     * The payload must be a single 0x00 byte.
     */
    private void checkValidPayloadFormat1() throws RcpException {
        if (payload_len != 1 || packet[PAYLOAD_INDEX] != 0x00)
            throw new RcpException("invalid packet format", (byte) 3);
    }

    /**
     * packet[11] is payload byte 6. Its value plus 7 must equal payload_len, and its low seven
     * bits must be clear, so a zero there requires a 7-byte payload.
     */
    private void checkValidPayloadFormat2() throws RcpException {
        if (RcpLib.covertUShorttoInt(packet[11]) + 7 != payload_len || (packet[11] & 0x7F) != 0x00)
            throw new RcpException("invalid packet format", (byte) 3);
    }

    /**
     * The payload must be two bytes, and the low three bits of its first byte (packet[6]) must be
     * clear.
     */
    private void checkValidPayloadFormat3() throws RcpException {
        if (payload_len != 2 || (packet[6] & 0x07) != 0x00)
            throw new RcpException("invalid packet format", (byte) 3);
    }

    /**
     * The first payload byte counts the bytes after it: a first byte of 4 requires payload_len 5.
     */
    private void checkValidPayloadFormat4() throws RcpException {
        if (payload_len != RcpLib.covertUbytetoInt(packet[PAYLOAD_INDEX]) + 1)
            throw new RcpException("invalid packet format", (byte) 3);
    }

    /**
     * The payload must be the single byte 0x1F.
     */
    private void checkValidPayloadFormat5() throws RcpException {
        if (payload_len != 1 || packet[PAYLOAD_INDEX] != 0x1F)
            throw new RcpException("invalid packet format", (byte) 3);
    }

    /**
     * Checks framing first (code 3), then the CRC (code 4), then payload shape (code 3).
     * payload_len must already describe this frame, because the end-mask and CRC positions are
     * derived from it.
     */
    public void checkValidPacket() throws RcpException {
        if ((getPreamble() != (byte) 0xBB) ||
                (getType() != 0x00 && getType() != 0x01 && getType() != 0x02) ||
                (getEndMask() != (byte) 0x7E))
            throw new RcpException("invalid packet format", (byte) 3);

        if (getUCRC16() != RcpLib.calculateCRC(this)) {
            throw new RcpException("invalid packet: CRC mismatch", (byte) 4);
        }

        // Type 0 frames stop after the CRC check, and their payloads are not shape-checked.
        if (getType() == 0x00)
            return;

        try {
            // Codes not named in this chain pass with no payload check.
            if (getCode() == 0x01)
                checkValidPayloadFormat1();
            else if (getCode() == 0x03)
                ; // payload not checked
            else if (getCode() == 0x06)
                checkValidPayloadFormat0(1);
            else if (getCode() == 0x07)
                checkValidPayloadFormat1();
            else if (getCode() == 0x08)
                checkValidPayloadFormat1();
            else if (getCode() == 0x0B)
                checkValidPayloadFormat2();
            else if (getCode() == 0x0C)
                checkValidPayloadFormat1();
            else if (getCode() == 0x0D)
                checkValidPayloadFormat3();
            else if (getCode() == 0x0E)
                checkValidPayloadFormat1();
            else if (getCode() == 0x11)
                checkValidPayloadFormat0(2);
            else if (getCode() == 0x12)
                checkValidPayloadFormat1();
            else if (getCode() == 0x13)
                checkValidPayloadFormat0(11);
            else if (getCode() == 0x14)
                checkValidPayloadFormat1();
            else if (getCode() == (byte) 0xB3)
                checkValidPayloadFormat0(2);
            else if (getCode() == (byte) 0xB2)
                checkValidPayloadFormat1();
            else if (getCode() == 0x17)
                checkValidPayloadFormat1();
            else if (getCode() == 0x22)
                ; // payload not checked
            else if (getCode() == 0x24)
                ; // payload not checked
            else if (getCode() == 0x27) {
                // The same code takes two shapes: a type 1 frame must carry a single 0x00, and a
                // type 2 frame a single 0x1F.
                if (getType() == 0x01) {
                    checkValidPayloadFormat1();
                } else if (getType() == 0x02) {
                    checkValidPayloadFormat5();
                }
            } else if (getCode() == 0x28)
                checkValidPayloadFormat1();
            else if (getCode() == 0x29)
                ; // payload not checked
            else if (getCode() == 0x30) {
                checkValidPayloadFormat4();
            } else if (getCode() == 0x31)
                checkValidPayloadFormat1();
            else if (getCode() == 0x32)
                checkValidPayloadFormat0(4);
            else if (getCode() == 0x33)
                checkValidPayloadFormat1();
            else if (getCode() == 0x34)
                checkValidPayloadFormat0(1);
            else if (getCode() == 0x35)
                checkValidPayloadFormat1();
            else if (getCode() == 0x36) {
                // Handled the same way as code 0x27.
                if (getType() == 0x01) {
                    checkValidPayloadFormat1();
                } else if (getType() == 0x02) {
                    checkValidPayloadFormat5();
                }
            } else if (getCode() == 0x37)
                checkValidPayloadFormat1();
            else if (getCode() == 0x46)
                checkValidPayloadFormat1();
            else if (getCode() == 0x47)
                checkValidPayloadFormat1();
            else if (getCode() == 0x48)
                checkValidPayloadFormat1();
            else if (getCode() == 0x65)
                checkValidPayloadFormat1();
            else if (getCode() == (byte) 0x82)
                checkValidPayloadFormat1();
            else if (getCode() == (byte) 0xB7)
                checkValidPayloadFormat0(1);
            else if (getCode() == (byte) 0xC5)
                checkValidPayloadFormat0(2);
            else if (getCode() == (byte) 0xD2)
                checkValidPayloadFormat1();
            else if (getCode() == (byte) 0xD3)
                checkValidPayloadFormat1();
            else if (getCode() == (byte) 0xD4)
                ; // payload not checked
            else if (getCode() == (byte) 0xD8)
                ; // payload not checked
            else if (getCode() == (byte) 0xD9)
                checkValidPayloadFormat1();
            else if (getCode() == (byte) 0xFF)
                checkValidPayloadFormat0(1);
        } catch (RcpException e) {
            throw e;
        }
    }

    // failure code received as a response
    private boolean isResponseFailure() {
        return getCode() == (byte) 0xFF && getType() == 0x01;
    }

    // failure code received as a notification
    private boolean isNotificationFailure() {
        return getCode() == (byte) 0xFF && getType() == 0x02;
    }

    /**
     * Returns only for a type 1 frame with the given code. A failure response (code 0xFF, type 1)
     * is tested first, so its own reason is thrown instead of a mismatch. The first payload byte
     * selects the message and exception code, e.g. 0x10 gives "fail to write data" with code 0x10,
     * and any byte not listed gives 0xFE.
     */
    public void checkExpectedResponse(byte code) throws RcpException {
        RcpException rcpException;

        if (isResponseFailure()) {
            switch (packet[RcpPacket.PAYLOAD_INDEX]) {
                case 0x09:
                    rcpException = new RcpException("fail to read tag memory", (byte) 0x09);
                    break;
                case 0x0B:
                    rcpException = new RcpException("read type C tag ID multiple in operation", (byte) 0x0B);
                    break;
                case 0x0D:
                    rcpException = new RcpException("not in mode - read type C tag ID multiple", (byte) 0x0D);
                    break;
                case 0x0E:
                    rcpException = new RcpException("invalid command parameters", (byte) 0x0E);
                    break;
                case 0x10:
                    rcpException = new RcpException("fail to write data", (byte) 0x10);
                    break;
                case 0x12:
                    rcpException = new RcpException("fail to kill a tag", (byte) 0x12);
                    break;
                case 0x13:
                    rcpException = new RcpException("fail to lock a tag", (byte) 0x13);
                    break;
                case 0x15:
                    rcpException = new RcpException("fail to read a tag", (byte) 0x15);
                    break;
                case 0x18:
                    rcpException = new RcpException("not supported command", (byte) 0x18);
                    break;
                case (byte) 0xFF:
                    rcpException = new RcpException("CRC error", (byte) 0xFF);
                    break;
                default:
                    rcpException = new RcpException("unknown failure", (byte) 0xFE);
                    break;
            }
            throw rcpException;
        }

        // Reached only for frames that are not failures: a type other than 1 throws code 5, and
        // then a code other than the expected one throws code 7.
        if (getType() != 0x01)
            throw new RcpException("not response", (byte) 5);

        if (getCode() != code)
            throw new RcpException("unexpected response", (byte) 7);
    }

    /**
     * Failure notifications (code 0xFF, type 2) map their first payload byte to the same
     * exceptions as checkExpectedResponse. Any other frame must be type 2, or code 6 is thrown.
     */
    public void checkExpectedNotification(byte code) throws RcpException {
        RcpException rcpException;

        if (isNotificationFailure()) {
            switch (packet[RcpPacket.PAYLOAD_INDEX]) {
                case 0x09:
                    rcpException = new RcpException("fail to read tag memory", (byte) 0x09);
                    break;
                case 0x0B:
                    rcpException = new RcpException("read type C tag ID multiple in operation", (byte) 0x0B);
                    break;
                case 0x0D:
                    rcpException = new RcpException("not in mode - read type C tag ID multiple", (byte) 0x0D);
                    break;
                case 0x0E:
                    rcpException = new RcpException("invalid command parameters", (byte) 0x0E);
                    break;
                case 0x10:
                    rcpException = new RcpException("fail to write data", (byte) 0x10);
                    break;
                case 0x12:
                    rcpException = new RcpException("fail to kill a tag", (byte) 0x12);
                    break;
                case 0x13:
                    rcpException = new RcpException("fail to lock a tag", (byte) 0x13);
                    break;
                case 0x15:
                    rcpException = new RcpException("fail to read a tag", (byte) 0x15);
                    break;
                case 0x18:
                    rcpException = new RcpException("not supported command", (byte) 0x18);
                    break;
                case (byte) 0xFF:
                    rcpException = new RcpException("CRC error", (byte) 0xFF);
                    break;
                default:
                    rcpException = new RcpException("unknown failure", (byte) 0xFE);
                    break;
            }

            throw rcpException;
        }

        if (getType() != 0x02)
            throw new RcpException("not notificaiton", (byte) 6);

        // Only code 0x22 returns normally. A notification carrying the expected code throws 0xF0
        // "multiple read complete", so reaching that code is reported through an exception; any
        // other code throws 0xF1.
        if (getCode() != 0x22) {
            if (getCode() == code)
                throw new RcpException("multiple read complete", (byte) 0xF0);
            else
                throw new RcpException("unexpected notification", (byte) 0xF1);
        }
    }
}
