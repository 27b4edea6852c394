/*
 * Feeds ResponseData a valid reply built by BmsBoard, then breaks one property at a time. It
 * asserts that checkData rejects each broken frame without throwing.
 */
package com.zenreno.ble.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BmsBoard;

@RunWith(RobolectricTestRunner.class)
public class ResponseDataTest {

    private static final byte[] DATA = {0x00, 0x01, (byte) 0x9C, (byte) 0xF0};

    private byte[] frame;

    @Before
    public void setUp() {
        BmsBoard.reset();
        frame = BmsBoard.get().reply(BmsBoard.RTN_OK, 0xC0, 0x01, DATA);
    }

    /**
     * Recomputes the two checksum bytes over everything from index 2 up to the last three bytes,
     * so only the tampered field stays inconsistent.
     */
    private static void rechecksum(byte[] frame) {
        byte[] chksum = Tool.bytesToChkSumBytes(Arrays.copyOfRange(frame, 2, frame.length - 3));
        frame[frame.length - 3] = chksum[0];
        frame[frame.length - 2] = chksum[1];
    }

    @Test
    public void acceptsBoardReplyAndExtractsItsFields() {
        ResponseData response = new ResponseData(frame);
        assertTrue(response.checkData());
        assertEquals(0, response.getRtn());
        assertEquals(0x01, response.getCid3());
        assertArrayEquals(DATA, response.getInfo().getInfoData());
    }

    @Test
    public void rejectsChangedChecksumByte() {
        frame[frame.length - 2] ^= 0x01;
        assertFalse(new ResponseData(frame).checkData());
    }

    @Test
    public void rejectsWrongLengthChecksumNibbleEvenWithConsistentChecksum() {
        // Flips bit 4 of byte 6, inside the length checksum nibble, then fixes the frame checksum;
        // the length check alone must now fail.
        frame[6] ^= 0x10;
        rechecksum(frame);
        assertFalse(new ResponseData(frame).checkData());
    }

    @Test
    public void rejectsFrameShorterThanElevenBytesWithoutThrowing() {
        assertFalse(new ResponseData(Arrays.copyOf(frame, 7)).checkData());
    }

    @Test
    public void rejectsFrameLongerThanItsDeclaredLength() {
        // One extra byte makes the frame longer than its length field declares.
        assertFalse(new ResponseData(Arrays.copyOf(frame, frame.length + 1)).checkData());
    }
}
