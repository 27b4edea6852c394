// Stand-in for the FastBle library's BleScanCallback: scan events from the FastBle stand-in of
// stubs/com/clj/fastble (stand-in boards, no radio); not the library's code.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
