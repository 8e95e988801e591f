/*
 * Turns raw byte lines from a reader connection into calls on an iRcpEvent. The listener returned
 * by getOnBytesAvailableListener widens each byte to an int and checks the CRC unless the target
 * is PR9000. It then logs the line and hands it to the parser for the target chosen in the
 * constructor. Each parser reads the code at index 2 and the length at indexes 3 and 4, copies the
 * payload, and calls the event method for that code. setRcpEvent must be called before bytes
 * arrive, because the parsers call mRcpEvent without a null check.
 */
package com.talvivan.rcp;

import android.util.Log;

import com.talvivan.common.OnBytesAvailableListener;
import com.talvivan.common.ReaderIo;

public class RcpResponse {

    public iRcpEvent mRcpEvent;

    public enum targetType {
        PR9000,
        PR9200
    }

    /**
     * Decides both whether the CRC is checked and which parser runs; set once in the constructor.
     */
    private targetType mTarget = null;

    public RcpResponse(targetType type) {
        super();
        mTarget = type;
    }

    public OnBytesAvailableListener getOnBytesAvailableListener() {
        return mListener;
    }

    public void setRcpEvent(iRcpEvent evt) {
        mRcpEvent = evt;
    }

    private OnBytesAvailableListener mListener = new OnBytesAvailableListener() {
        @Override
        public void onBytesAvailable(byte[] receivedLine) {

            // Plain widening keeps the sign, so bytes 0x80 and above become negative ints. The
            // parsers mask with 0xFF where they need unsigned values, but the payload arrays
            // passed to mRcpEvent keep the signed values.
            int[] buf = new int[receivedLine.length];
            for (int i = 0; i < buf.length; i++) {
                buf[i] = receivedLine[i];
            }

            // PR9000 packets are not CRC checked
            if (mTarget == targetType.PR9000 || RcpLib.Chk_CRC(buf)) {
                try {
                    ReaderIo.log_write(ReaderIo.logType.RSP, receivedLine, receivedLine.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Any target other than PR9000 uses the PR9200 parser.
                switch (mTarget) {
                    case PR9000:
                        parse9000RxData(buf);
                        break;
                    default:
                        parse9200RxData(buf);
                        break;
                }
            } else {
                Log.i("RCPRsp", "crc_error");
            }
        }
    };

    /**
     * Returns silently when the line is shorter than the five header bytes or claims more payload
     * than it holds. Codes not listed in the switch are ignored.
     */
    public void parse9200RxData(int[] RxData) {

        if (RxData == null || RxData.length < RcpPacket.PAYLOAD_INDEX)
            return;

        // The length is big-endian: bytes 0x01 and 0x02 give 258, so the line then needs at least
        // 263 elements to pass the next check.
        int payload_len = ((RxData[3] & 0xFF) << 8) | (RxData[4] & 0xFF);
        if (payload_len > RxData.length - RcpPacket.PAYLOAD_INDEX)
            return;

        // Casting back to byte lets the sign-extended value match the (byte) case labels, such as
        // 0xFF.
        byte code = (byte) RxData[2];

        int[] payload = new int[payload_len];
        System.arraycopy(RxData, RcpPacket.PAYLOAD_INDEX, payload, 0, payload_len);

        switch (code) {
            case (byte) 0x82:
            case (byte) 0xAB:
            case (byte) 0xB2:
            case (byte) 0xD2:
            case (byte) 0xD3:
            case 0x07:
            case 0x0C:
            case 0x0E:
            case 0x12:
            case 0x14:
            case 0x17:
            case 0x31:
            case 0x33:
            case 0x35:
            case 0x37:
            case 0x46:
            case 0x48:
            case 0x65:
                mRcpEvent.onSuccessReceived(payload);
                break;
            case (byte) 0x84:
                mRcpEvent.onAuthenticat(payload);
                break;
            case (byte) 0xAA:
                mRcpEvent.onBeepStateReceived(payload);
                break;
            case (byte) 0xAD:
                mRcpEvent.onTestFerPacketReceived(payload);
                break;
            case (byte) 0xB3:
                mRcpEvent.onTxPowerLevelReceived(payload);
                break;
            case (byte) 0xB7:
                mRcpEvent.onTempReceived(payload);
                break;
            case (byte) 0xC5:
                mRcpEvent.onRssiReceived(payload);
                break;
            case (byte) 0xD4:
                mRcpEvent.onRegistryItemReceived(payload);
                break;
            case (byte) 0xDD:
                mRcpEvent.onAdcReceived(payload);
                break;
            case (byte) 0xFF:
                mRcpEvent.onFailureReceived(payload);
                break;
            case 0x03:
                mRcpEvent.onReaderInfoReceived(payload);
                break;
            case 0x06:
                mRcpEvent.onRegionReceived(payload);
                break;
            case 0x08:
                mRcpEvent.onResetReceived(payload);
                break;
            case 0x0B:
                mRcpEvent.onSelectParamReceived(payload);
                break;
            case 0x0D:
                mRcpEvent.onQueryParamReceived(payload);
                break;
            case 0x11:
                mRcpEvent.onChannelReceived(payload);
                break;
            case 0x13:
                mRcpEvent.onFhLbtReceived(payload);
                break;
            case 0x22:
                mRcpEvent.onTagReceived(payload);
                break;
            case 0x23: {
                // the last 4 payload bytes are I, Q and their offsets
                if (payload_len < 4)
                    break;
                double echodB = 33;
                int len = payload_len - 4;
                int rssiI = payload[len] & 0xFF;
                int rssiQ = payload[payload_len - 3] & 0xFF;
                int offsetI = payload[payload_len - 2] & 0xFF;
                int offsetQ = payload[payload_len - 1] & 0xFF;
                double rssiIdB = Math.log10(rssiI) * 20;
                double rssiQdB = Math.log10(rssiQ) * 20;
                double rssiILin = Math.pow(10, (rssiIdB - offsetI - echodB - 30) / 20);
                double rssiQLin = Math.pow(10, (rssiQdB - offsetQ - echodB - 30) / 20);
                // I2 + Q2
                double abs = Math.sqrt(Math.pow(rssiILin, 2) + Math.pow(rssiQLin, 2));
                int rssidB = (int) (Math.log10(abs) * 20);
                // The tag data is the payload without its four trailing measurement bytes.
                int[] tagPayload = new int[len];
                System.arraycopy(payload, 0, tagPayload, 0, len);

                mRcpEvent.onTagWithRssiReceived(tagPayload, rssidB);
                break;
            }
            case 0x29:
                mRcpEvent.onTagMemoryReceived(payload);
                break;
            case 0x2A:
                mRcpEvent.onTagMemoryLongReceived(payload);
                break;
            case 0x30:
                mRcpEvent.onHoppingTableReceived(payload);
                break;
            case 0x32:
                mRcpEvent.onModulationParamReceived(payload);
                break;
            case 0x34:
                mRcpEvent.onAnticolParamReceived(payload);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same header checks and payload copy as parse9200RxData, but with a different code
     * table. Some codes report fixed ADC values, and unknown codes are dumped as hex to standard
     * output.
     */
    public void parse9000RxData(int[] RxData) {
        if (RxData == null || RxData.length < RcpPacket.PAYLOAD_INDEX)
            return;

        int payload_len = ((RxData[3] & 0xFF) << 8) | (RxData[4] & 0xFF);
        if (payload_len > RxData.length - RcpPacket.PAYLOAD_INDEX)
            return;

        byte command = (byte) RxData[2];

        int[] payload = new int[payload_len];
        System.arraycopy(RxData, RcpPacket.PAYLOAD_INDEX, payload, 0, payload_len);

        switch (command) {
            case (byte) 0xAA:
                mRcpEvent.onChannelReceived(payload);
                break;
            case (byte) 0xAB:
            case (byte) 0xB0:
            case (byte) 0xB2:
            case 0x07:
            case 0x0C:
            case 0x0E:
            case 0x14:
            case 0x27:
            case 0x28:
                mRcpEvent.onSuccessReceived(payload);
                break;
            case (byte) 0xE9: {
                // payload holds a zero-terminated text
                System.out.println();
                // Collects payload values as characters up to the first zero or the end and prints
                // them, then still reports the whole payload as a reset.
                StringBuilder sb = new StringBuilder(payload_len);
                for (int b : payload) {
                    if (b != 0) {
                        sb.append((char) b);
                    } else {
                        break;
                    }
                }
                System.out.println(sb.toString());
                mRcpEvent.onResetReceived(payload);
                break;
            }
            case (byte) 0xEC:
                // Reports the fixed values {1, 0, 100} rather than anything from the payload.
                mRcpEvent.onAdcReceived(new int[]{1, 0, 100});
                break;
            case (byte) 0xFF:
                mRcpEvent.onFailureReceived(payload);
                break;
            case 0x01:
                // Code 0x01 produces two events: a reset carrying the payload, then an ADC report
                // with the fixed values {90, 0, 100}.
                mRcpEvent.onResetReceived(payload);
                mRcpEvent.onAdcReceived(new int[]{90, 0, 100});
                break;
            case 0x03:
                mRcpEvent.onReaderInfoReceived(payload);
                break;
            case 0x06:
                mRcpEvent.onRegionReceived(payload);
                break;
            case 0x0B:
                mRcpEvent.onSelectParamReceived(payload);
                break;
            case 0x0D:
                mRcpEvent.onQueryParamReceived(payload);
                break;
            case 0x22:
                mRcpEvent.onTagReceived(payload);
                break;
            default:
                System.out.println();
                System.out.printf("Unknown Command: ");
                for (int i = 0; i < RxData.length; i++) {
                    // The byte cast makes %02X print sign-extended values as two hex digits, e.g.
                    // -1 as FF.
                    System.out.printf("%02X ", (byte) RxData[i]);
                }
                System.out.println();
                break;
        }
    }
}
