/*
 * Pins Tool's byte arithmetic with worked values: length and frame checksums, CRC-32, signed and
 * unsigned integers and bit orders.
 */
package com.zenreno.ble.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ToolTest {

    private static byte[] b(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void lengthChecksumNegatesNibbleSumOfLowTwelveBitsOnly() {
        // Length 0x012: the nibble sum is 0+1+2=3, and -3 mod 16 = 0xD, giving D0 12.
        assertArrayEquals(b(0xD0, 0x12), Tool.bytesToLengthBytes(b(0x00, 0x12)));
        // The high nibble 7 is dropped before summing, so the result matches the case above.
        assertArrayEquals(b(0xD0, 0x12), Tool.bytesToLengthBytes(b(0x70, 0x12)));
        // Length 0x1FF: 1+15+15=31, which is 15 mod 16, and -15 mod 16 = 1, giving 11 FF.
        assertArrayEquals(b(0x11, 0xFF), Tool.bytesToLengthBytes(b(0x01, 0xFF)));
    }

    @Test
    public void frameChecksumIsTwosComplementOfUnsignedSumBigEndian() {
        // Sum 0x80+0xFF+0x01 = 0x180; 0x10000-0x180 = 0xFE80, high byte first.
        assertArrayEquals(b(0xFE, 0x80), Tool.bytesToChkSumBytes(b(0x80, 0xFF, 0x01)));
    }

    @Test
    public void crc32GivesStandardCheckValueBigEndian() {
        // "123456789" is the usual CRC-32 check input, and 0xCBF43926 is its known result.
        assertArrayEquals(b(0xCB, 0xF4, 0x39, 0x26),
                Tool.crc32("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void signedValuesAreTwosComplementLowByteFirst() {
        // Low byte first 18 FC reads as 0xFC18 = 64536, minus 65536 gives -1000.
        assertEquals(-1000, Tool.signedBytesToInt((byte) 0x18, (byte) 0xFC));
        assertEquals(0x80, Tool.signedBytesToInt((byte) 0x80, (byte) 0x00));
        assertEquals(-100000, Tool.signedBytesToInt((byte) 0x60, (byte) 0x79, (byte) 0xFE, (byte) 0xFF));
        // Four bytes give 0x00808080, so sign comes only from the top byte.
        assertEquals(0x808080, Tool.signedBytesToInt((byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x00));
        // Shows the reverse order: -2 as 0xFFFE comes out high byte first.
        assertArrayEquals(b(0xFF, 0xFE), Tool.signedIntToBytes(-2, 2));
    }

    @Test
    public void decimalsAreUnsignedBigEndian() {
        assertEquals(65535, Tool.bytesToDecimal(b(0xFF, 0xFF)));
        assertEquals(0x0102, Tool.bytesToDecimal(b(0x01, 0x02)));
        assertEquals(2147483649L, Tool.bytesToDecimalLong(b(0x80, 0x00, 0x00, 0x01)));
    }

    @Test
    public void bitValuesAreLsbFirstWhileBitsAndBinaryAreMsbFirst() {
        // 0xC1 is 11000001; getBitValues lists bit 0 first, byteToBits lists bit 7 first.
        assertArrayEquals(b(1, 0, 0, 0, 0, 0, 1, 1), Tool.getBitValues((byte) 0xC1));
        byte[] msbFirst = Tool.byteToBits((byte) 0xC1);
        assertArrayEquals(b(1, 1, 0, 0, 0, 0, 0, 1), msbFirst);
        List<Byte> bits = new ArrayList<>();
        for (byte bit : msbFirst) {
            bits.add(bit);
        }
        assertEquals(0xC1, Tool.binaryToDecimal(bits));
        // A list of any length is read most significant bit first: 1,0,0 gives 4.
        assertEquals(4, Tool.binaryToDecimal(Arrays.asList((byte) 1, (byte) 0, (byte) 0)));
    }
}
