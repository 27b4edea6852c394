// Stand-in BMS board: one history record of the board's log (B8/02), kept as plain numbers.
// Part of the stand-in board of stubs/standin; not a real device's code.
package standin;

public class BmsRecord {

    /** 2000..2063 */
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    /** signed, 10 mA units */
    public int current;
    /** mV */
    public int voltage;
    /** 4 bytes each, byte 0 first */
    public int[] warning = new int[4];
    public int[] protection = new int[4];
    public int[] error = new int[4];

    public BmsRecord() {
    }

    public BmsRecord(int year, int month, int day, int hour, int minute, int second,
                     int current, int voltage, int[] warning, int[] protection, int[] error) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.current = current;
        this.voltage = voltage;
        this.warning = warning;
        this.protection = protection;
        this.error = error;
    }

    /**
     * The 4 time bytes, big-endian, from the top: 6 bits second, 6 minute, 5 hour, 5 day, 4 month,
     * 6 bits year - 2000.
     */
    public int packedTime() {
        return (second & 0x3F) << 26
                | (minute & 0x3F) << 20
                | (hour & 0x1F) << 15
                | (day & 0x1F) << 10
                | (month & 0x0F) << 6
                | ((year - 2000) & 0x3F);
    }
}
