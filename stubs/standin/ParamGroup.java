// Stand-in BMS board: one protection-parameter group (C0/n read, C1/n write), kept as raw numbers.
// Part of the stand-in board of stubs/standin; not a real device's code.
package standin;

public class ParamGroup {

    /** 1..14 */
    public final int cid3;
    /** byte length of each entry, as the app's Parser.parserC00n reads them */
    public final int[] lengths;
    /** entries the app reads as signed; a C1 write is read back with the same signs */
    public final boolean[] signed;
    public int deviceNumber = 1;
    /** raw values as sent (the app shows value * xs) */
    public long[] values;

    public ParamGroup(int cid3, int[] lengths, boolean[] signed, long[] values) {
        this.cid3 = cid3;
        this.lengths = lengths;
        this.signed = signed;
        this.values = values;
    }

    /** Payload length of C0/C1: byte 0, device number, then the entries. */
    public int payloadLength() {
        int len = 2;
        for (int l : lengths) {
            len += l;
        }
        return len;
    }
}
