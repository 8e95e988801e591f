/*
 * Tests the barcode parameter helper, the circular ByteQueue, and RCP packet encoding, checking
 * and dispatch, under Robolectric. Each packet is built with startEncodePacket, gets its payload
 * written straight into packet at PAYLOAD_INDEX, and is closed with endEncodePacket; frame then
 * copies out the bytes in use. RcpResponse dispatch is observed through a dynamic proxy for
 * iRcpEvent that logs each call's name and arguments as text, so the expected events are compared
 * as strings.
 */
package com.talvivan.rcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ellevio.lib.barcode.ParamHelper;
import com.ellevio.lib.barcode.ParamValue;
import com.ellevio.lib.barcode.ParamValueList;
import com.ellevio.lib.barcode.type.ParamName;
import com.ellevio.lib.util.ByteQueue;

@RunWith(RobolectricTestRunner.class)
public class ReaderLibraryTest {

    /**
     * Takes ints so that literals above 127 can be written. The cast keeps the low eight bits,
     * e.g. 0xF4 becomes -12.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    @Test
    public void paramHelperEncodesNamesAndValuesAndDecodesThemBack() {
        assertArrayEquals(bytes(0x00, 0xF0, 0x00, 0xF1, 0x3E, 0xF4, 0xF0, 0x3B),
                ParamHelper.getBytes(new ParamName[]{ParamName.Code39, ParamName.DecodeEvent, ParamName.Aztec, ParamName.BottomPixel}));

        ParamValueList values = new ParamValueList();
        values.add(ParamName.Code39, 1);
        values.add(ParamName.BottomPixel, 500);
        values.add(ParamName.QRCode, 0);
        values.add(ParamName.DecodeSessionTimeout, 200);
        byte[] cmd = ParamHelper.getBytes(values);
        assertArrayEquals(bytes(0x00, 0x01, 0xF4, 0xF0, 0x3B, 0x01, 0xF4, 0xF0, 0x25, 0x00, 0x88, 0xC8), cmd);

        // an unmapped 0xF8 entry in the middle is stepped over
        byte[] withUnknown = new byte[cmd.length + 4];
        // Builds a 16-byte array: the command's first two bytes, the four inserted bytes at
        // indexes 2 to 5, then the remaining ten command bytes from index 6.
        System.arraycopy(cmd, 0, withUnknown, 0, 2);
        System.arraycopy(bytes(0xF8, 1, 2, 3), 0, withUnknown, 2, 4);
        System.arraycopy(cmd, 2, withUnknown, 6, cmd.length - 2);
        List<String> decoded = new ArrayList<>();
        for (ParamValue v : ParamHelper.getParamList(withUnknown)) decoded.add(v.getName() + "=" + v.getValue());
        assertEquals(Arrays.asList("Code39=1", "BottomPixel=500", "QRCode=0", "DecodeSessionTimeout=200"), decoded);
    }

    @Test
    public void byteQueueWrapsFindsAndGrows() {
        ByteQueue q = new ByteQueue();
        // Filling and draining 8000 bytes moves the head to 8000, so the next 300 bytes run past
        // the end of the 8192-byte array. That gives a tail of 8000 + 300 - 8192 = 108.
        q.enqueue(new byte[8000]);
        assertEquals(8000, q.dequeue(8000).length);
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        q.enqueue(data);
        assertEquals(300, q.getCount());
        assertEquals(108, q.getTail());

        // Data byte i sits at 8000 + i, so the run 190..193 starts at 8190 and byte 5 is at 8005.
        assertEquals(8190, q.findPattern(bytes(190, 191, 192, 193)));
        assertEquals(8005, q.findByte((byte) 5));
        // only in the part wrapped to the array start
        assertEquals(1, q.findByte((byte) 193));
        // The four bytes straddle the array end (indexes 8190, 8191, 0, 1). Everything before them
        // is dropped too, so the count falls from 300 to 106, which is 300 - 194.
        assertArrayEquals(bytes(190, 191, 192, 193), q.dequeue(8190, 2));
        assertEquals(106, q.getCount());
        assertEquals(194, q.peekFront());
        // Asking for 200 bytes when only 106 remain gives null, not a short array.
        assertEquals(null, q.dequeue(200));
        assertTrue(q.remove(108));
        assertEquals(0, q.getCount());

        // 10000 bytes do not fit in 8192, so the array grows by 16384 to 24576 and keeps the whole
        // write.
        q.enqueue(new byte[10000]);
        assertEquals(8192 + 16384, q.getSize());
        assertEquals(10000, q.getCount());

        // exactly the free space of a fresh queue
        ByteQueue full = new ByteQueue();
        full.enqueue(new byte[8192]);
        assertEquals(8192, full.getCount());
    }

    private static byte[] frame(RcpPacket p) {
        // Keeps only this frame's bytes: those before PAYLOAD_INDEX, payload_len payload bytes and
        // the three after them.
        return Arrays.copyOf(p.packet, RcpPacket.PAYLOAD_INDEX + p.payload_len + 3);
    }

    @Test
    public void rcpPacketEncodesAndValidates() throws RcpException {
        RcpPacket p = RcpPacket.getInstance();
        p.startEncodePacket((byte) 0x01, (byte) 0x06, 1, false);
        p.packet[RcpPacket.PAYLOAD_INDEX] = 0x11;
        p.endEncodePacket();
        byte[] f = frame(p);
        assertArrayEquals(bytes(0xBB, 0x01, 0x06, 0x00, 0x01, 0x11, 0x7E), Arrays.copyOf(f, 7));
        p.checkValidPacket();
        p.checkExpectedResponse((byte) 0x06);
        assertRcpError(p, 7, () -> p.checkExpectedResponse((byte) 0x03));

        // With one payload byte, PAYLOAD_INDEX + 2 is the second byte after the payload; flipping
        // its low bit makes the check fail with code 4.
        p.packet[RcpPacket.PAYLOAD_INDEX + 2] ^= 0x01;
        assertRcpError(p, 4, p::checkValidPacket);

        // region response (0x06) must carry exactly one payload byte
        p.startEncodePacket((byte) 0x01, (byte) 0x06, 2, false);
        p.endEncodePacket();
        assertRcpError(p, 3, p::checkValidPacket);
    }

    interface RcpCall {
        void run() throws RcpException;
    }

    /**
     * Passes only if the call throws RcpException with the given code. A normal return reaches
     * fail, whose AssertionError is not caught here.
     */
    private static void assertRcpError(RcpPacket p, int code, RcpCall call) {
        try {
            call.run();
            fail("no RcpException " + code);
        } catch (RcpException e) {
            assertEquals((byte) code, e.getCode());
        }
    }

    @Test
    public void rcpResponseTurnsFramesIntoEvents() throws RcpException {
        List<String> calls = new ArrayList<>();
        // The handler assumes each event's first argument is an int[] and appends a second
        // argument when there is one, so a call logs as e.g. "onTagReceived[-30, -128, 17]".
        iRcpEvent recorder = (iRcpEvent) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{iRcpEvent.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString((int[]) args[0]) + (args.length > 1 ? args[1] : ""));
                    return null;
                });
        RcpResponse response = new RcpResponse(RcpResponse.targetType.PR9200);
        response.setRcpEvent(recorder);

        RcpPacket p = RcpPacket.getInstance();
        p.startEncodePacket((byte) 0x02, (byte) 0x22, 3, false);
        System.arraycopy(bytes(0xE2, 0x80, 0x11), 0, p.packet, RcpPacket.PAYLOAD_INDEX, 3);
        p.endEncodePacket();
        byte[] tag = frame(p);
        // The whole frame arrives as one chunk. Its payload bytes 0xE2, 0x80, 0x11 read as signed
        // bytes are -30, -128, 17.
        response.getOnBytesAvailableListener().onBytesAvailable(tag);

        // tag with I = Q = 100 and zero offsets: -19 dB, the four trailing bytes cut off
        p.startEncodePacket((byte) 0x02, (byte) 0x23, 6, false);
        System.arraycopy(bytes(0xE2, 0x80, 100, 100, 0, 0), 0, p.packet, RcpPacket.PAYLOAD_INDEX, 6);
        p.endEncodePacket();
        response.getOnBytesAvailableListener().onBytesAvailable(frame(p));

        // a corrupted CRC drops the frame
        tag[tag.length - 1] ^= 0x01;
        // The same buffer is sent again with only its last byte flipped, and no third event is
        // logged.
        response.getOnBytesAvailableListener().onBytesAvailable(tag);

        assertEquals(Arrays.asList("onTagReceived[-30, -128, 17]", "onTagWithRssiReceived[-30, -128]-19"), calls);
    }
}
