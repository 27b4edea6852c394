// Stand-in for the FastBle library's HexUtil: bytes to two-digit hex text and back; own code for
// the app's calls, not the library's code.
package com.clj.fastble.utils;

public class HexUtil {

    /** Lower-case two-digit hex, no spaces: {0x37, 0x45, 0x0A} gives "37450a"; null or empty gives "". */
    public static String formatHexString(byte[] data) {
        return formatHexString(data, false);
    }

    /** As above, with a space between bytes when addSpace is set ("37 45 0a"). */
    public static String formatHexString(byte[] data, boolean addSpace) {
        // FastBle's HexUtil returns null here.
        if (data == null || data.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (addSpace && i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02x", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Reads two hex digits per byte, either case ("0A" or "0a"), spaces ignored. Null, empty or
     * text with a non-hex digit gives null; a last odd digit is ignored.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null) {
            return null;
        }
        // FastBle's version neither strips inner spaces nor rejects non-hex digits.
        String hex = hexString.replace(" ", "");
        if (hex.length() < 2) {
            return null;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }
}
