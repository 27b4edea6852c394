// Stand-in for the FastBle library's BleNotifyCallback: notify events from the FastBle stand-in of
// stubs/com/clj/fastble, whose packets come from the stand-in board; not the library's code.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
