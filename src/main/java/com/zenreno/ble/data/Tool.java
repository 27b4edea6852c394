package com.zenreno.ble.data;

import java.util.List;
import java.util.zip.CRC32;

/**
 * Byte helpers of the BMS frame: LENGTH with its checksum nibble, CHKSUM, the CRC32 of the info
 * data, and the integer, hex and bit conversions the parsers use. Multi-byte values are
 * big-endian unless a method says otherwise.
 */
public class Tool {

    /**
     * CRC-32 (IEEE) of the data, as 4 bytes big-endian.
     */
    public static byte[] crc32(byte[] data) {
        CRC32 crc32 = new CRC32();
        // Null is hashed as empty data, which gives 00 00 00 00.
        crc32.update(data == null ? new byte[]{} : data);
        // getValue is a long from 0 to 2^32 - 1. The int cast keeps the low 32 bits, and those are
        // all that is written.
        return signedIntToBytes((int) crc32.getValue(), 4);
    }

    public static byte[] shortToByteArray(short s) {
        // High byte first.
        return new byte[]{(byte) (s >> 8), (byte) s};
    }

    /**
     * Keeps the low 12 bits (LENID) and puts the length checksum in the top nibble: the two's
     * complement of the sum of LENID's three nibbles, mod 16. LENID 0x012 gives 0xD0 0x12.
     */
    public static byte[] bytesToLengthBytes(byte[] bytes) {
        int lenId = ((bytes[0] & 0x0F) << 8) | (bytes[1] & 0xFF);
        int sum = (lenId >> 8 & 0x0F) + (lenId >> 4 & 0x0F) + (lenId & 0x0F);
        // Equals (16 - sum % 16) % 16, so a sum of 0 or 16 gives 0.
        int lchksum = -sum & 0x0F;
        return new byte[]{(byte) ((lchksum << 4) | (lenId >> 8)), (byte) lenId};
    }

    /**
     * Sum of the bytes as unsigned values, inverted plus one, mod 65536, as 2 bytes big-endian.
     */
    public static byte[] bytesToChkSumBytes(byte[] bytes) {
        int sum = 0;
        for (byte b : bytes) {
            sum += b & 0xFF;
        }
        // Only the low 16 bits of the sum matter. The bytes 01 02 sum to 3, which gives FF FD.
        int chksum = (~sum + 1) & 0xFFFF;
        return new byte[]{(byte) (chksum >> 8), (byte) chksum};
    }

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(byteToHexString(b));
            }
        }
        return sb.toString();
    }

    public static String byteToHexString(byte b) {
        // Masked so a negative byte prints as two digits: -1 prints as "FF".
        return String.format("%02X", b & 0xFF);
    }

    /**
     * Unsigned big-endian value of the bytes.
     */
    public static int bytesToDecimal(byte[] bytes) {
        // Truncated to int: 4 bytes with the top bit set come back negative, so FF FF FF FF gives
        // -1.
        return (int) bytesToDecimalLong(bytes);
    }

    public static long bytesToDecimalLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            // More than 8 bytes shift the first ones out.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * Two's complement 16-bit value, low byte first.
     */
    public static int signedBytesToInt(byte low, byte high) {
        // The short cast sign-extends: FF FF gives -1.
        return (short) (((high & 0xFF) << 8) | (low & 0xFF));
    }

    /**
     * Two's complement 32-bit value, b0 the lowest byte.
     */
    public static int signedBytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return ((b3 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b1 & 0xFF) << 8) | (b0 & 0xFF);
    }

    /**
     * The low len bytes of the value, big-endian.
     */
    public static byte[] signedIntToBytes(int value, int len) {
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            // The shift sign-extends, so for len over 4 a negative value fills the extra bytes
            // with FF. 258 with len 2 gives 01 02.
            result[len - 1 - i] = (byte) (value >> (8 * i));
        }
        return result;
    }

    /**
     * Index i holds bit i, least significant first.
     */
    public static byte[] getBitValues(byte b) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            // 0x05 gives 1,0,1,0,0,0,0,0.
            bits[i] = (byte) ((b >> i) & 1);
        }
        return bits;
    }

    /**
     * The 8 bits, most significant first.
     */
    public static byte[] byteToBits(byte b) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            // 0x05 gives 0,0,0,0,0,1,0,1.
            bits[i] = (byte) ((b >> (7 - i)) & 1);
        }
        return bits;
    }

    /**
     * Reads the bits most significant first.
     */
    public static int binaryToDecimal(List<Byte> bits) {
        int value = 0;
        for (Byte bit : bits) {
            // Only bit 0 of each element counts. Past 32 bits, the earliest ones are shifted out.
            value = (value << 1) | (bit & 1);
        }
        return value;
    }
}
