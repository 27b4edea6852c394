package com.zenreno.ble.data.business;

/**
 * Protocol version and address of the board, sent in every request frame.
 */
public class ProtocolVersion {
    /**
     * Both are raw bytes, so toString prints them signed and 0x80 shows as -128.
     */
    private byte version;
    private byte address;

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getAddress() {
        return address;
    }

    public void setAddress(byte address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "ProtocolVersion{version=" + version + ", address=" + address + '}';
    }
}
