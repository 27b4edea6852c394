// Stand-in for the FastBle library's BleDevice: a BluetoothDevice plus the name a stand-in board
// advertised (Robolectric's BluetoothDevice has none); used by the FastBle stand-in of
// stubs/com/clj/fastble; not the library's code.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {

    private final BluetoothDevice device;
    private final String name;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos) {
        this(device, null, rssi, scanRecord, timestampNanos);
    }

    /** A scan result: name as the board advertised it (rssi, record and time are not kept). */
    public BleDevice(BluetoothDevice device, String name, int rssi, byte[] scanRecord, long timestampNanos) {
        // FastBle's BleDevice keeps rssi, scan record and time for its getters.
        this.device = device;
        this.name = name;
    }

    /** The advertised name, else the BluetoothDevice's (null when it has none or may not be read). */
    public String getName() {
        if (name != null && !name.isEmpty()) {
            return name;
        }
        try {
            return device == null ? null : device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }
}
