/*
 * A plain value holder with no logic, filled by the parsers and read by ProParamFragment. Its byte
 * length does more than describe: the fragment sums it over the entries before a target to find
 * where to patch the write payload. So each entry, hidden ones included, must carry the exact
 * number of bytes it takes in the read data.
 */
package com.zenreno.ble.data.business;

/**
 * One protection parameter of a group: its value (raw value times xs, in unit), the raw bytes it
 * came in, and the range of values it may be set to.
 */
public class ProtectionParam {
    private byte deviceNum;
    private byte cid3;
    private String name;
    private boolean signed;
    private long value;
    private byte[] valueBytes;
    /**
     * Summed in payload order to find byte offsets in writes, and also the number of bytes a new
     * value is packed into. A wrong length shifts every entry after this one.
     */
    private int valueByteLen;
    /**
     * On a write, value is divided by this and truncated to an int to get the raw number that is
     * sent.
     */
    private double xs;
    private String unit;
    private long rangeStart;
    private long rangeEnd;
    private long rangeDiff;
    /**
     * Hidden entries are left out of the list but still count toward the write offsets.
     */
    private boolean hide;

    public byte getDeviceNum() {
        return deviceNum;
    }

    public void setDeviceNum(byte deviceNum) {
        this.deviceNum = deviceNum;
    }

    public byte getCid3() {
        return cid3;
    }

    public void setCid3(byte cid3) {
        this.cid3 = cid3;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public byte[] getValueBytes() {
        return valueBytes;
    }

    public void setValueBytes(byte[] valueBytes) {
        this.valueBytes = valueBytes;
    }

    public int getValueByteLen() {
        return valueByteLen;
    }

    public void setValueByteLen(int valueByteLen) {
        this.valueByteLen = valueByteLen;
    }

    public double getXs() {
        return xs;
    }

    public void setXs(double xs) {
        this.xs = xs;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public long getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(long rangeStart) {
        this.rangeStart = rangeStart;
    }

    public long getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(long rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public long getRangeDiff() {
        return rangeDiff;
    }

    public void setRangeDiff(long rangeDiff) {
        this.rangeDiff = rangeDiff;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
