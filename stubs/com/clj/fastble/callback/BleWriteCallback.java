// Stand-in for the FastBle library's BleWriteCallback: write events from the FastBle stand-in of
// stubs/com/clj/fastble, which hands the packets to the stand-in board; not the library's code.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
