/*
 * Drives one BLE link as a singleton. connect() opens the device, waits one second, picks the
 * write characteristic and enables notifications; only then is the client treated as connected.
 * Requests queued by addRequestData are sent strictly one at a time from the head of
 * mRequestHolders. Each reply is built from notification packets, and a quiet timer of 500 or 600
 * ms after the last packet ends it, hands it to the head holder's callbacks, removes that holder
 * and writes the next. A 15 s timer after a write ends a request that never gets a notification.
 */
package com.zenreno.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;
import android.util.Log;

import com.zenreno.application.BmsApplication;
import com.zenreno.ble.data.ByteList;
import com.zenreno.ble.data.RequestData;
import com.zenreno.ble.data.ResponseData;
import com.zenreno.ble.data.Tool;
import com.zenreno.ble.data.business.Device;
import com.zenreno.util.Helper;
import com.zenreno.util.exception.BmsException;
import com.zenreno.util.rxjava.ObserverAdapter;
import com.zenreno.util.sharepre.DeviceSpHelper;
import com.zenreno.util.sharepre.VerAdrSpHelper;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BleClient2 {

    private static final String TAG = "BleClient2";

    /**
     * Holds only the delayed post-connect notify task. clearRequest disposes it and sets it to
     * null, and getCompositeDisposable recreates it on demand.
     */
    private CompositeDisposable mCompositeDisposable;

    private ConnectCallback mConnectCallback;

    /**
     * Set only once notifications are enabled, and cleared by disconnect and stop. While it is
     * null, getBleDevice rebuilds a device from the stored MAC.
     */
    private BleDevice mDevice;

    /**
     * Pending 15 s fallback that ends the current request when no notification follows a write.
     */
    private Disposable mNoNotifyResponseDisposable;

    /**
     * Pending quiet timer. Each notification packet restarts it, and when it fires, the gathered
     * bytes are treated as one complete reply.
     */
    private Disposable mOnceEndWaitDisposable;

    /**
     * Bytes of the reply in progress, gathered across notifications. They are cleared before each
     * write and after each reply.
     */
    private ByteList mResponseBytes = new ByteList();

    /**
     * FIFO queue in which index 0 is the request being sent or awaited. addRequestData keeps
     * request ids unique by merging duplicates.
     */
    private List<ReqHolder> mRequestHolders = new ArrayList<>();

    private boolean mOnceRequesting = false;

    /**
     * True while the queue is being drained. It decides whether addRequestData starts a write and
     * whether notification bytes are kept.
     */
    private boolean mLoopRunning = false;

    private BleClient2() {
    }

    private static volatile BleClient2 mClient;

    /**
     * Double-checked lazy singleton; mClient is volatile, so a reader outside the lock never sees
     * it before construction ends.
     */
    public static BleClient2 getInstance() {
        if (mClient == null) {
            synchronized (BleClient2.class) {
                if (mClient == null) {
                    mClient = new BleClient2();
                }
            }
        }
        return mClient;
    }

    /**
     * Returns the connected device when one is known. Otherwise it builds a BleDevice from the
     * saved MAC, with zero RSSI, no scan record and a zero timestamp. Any exception while
     * rebuilding is printed and null is returned.
     */
    public BleDevice getBleDevice() {
        BleDevice bleDevice = null;
        try {
            if (mDevice != null) {
                return mDevice;
            } else {
                Device device = DeviceSpHelper.getDevice(BmsApplication.getInstance());
                BluetoothDevice bluetoothDevice = BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(device.getMac());
                bleDevice = new BleDevice(bluetoothDevice, 0, null, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bleDevice;
    }

    public boolean isConnect() {
        return BleManager.getInstance().isConnected(getBleDevice());
    }

    public void disconnect() {
        // The queue and timers are cleared first, so a timer still pending finds nothing to finish
        // or resend.
        clearRequest();
        BleManager.getInstance().disconnectAllDevice();
        mDevice = null;
    }

    /**
     * True only when a link is up and VerAdrSpHelper also reports success.
     */
    public boolean baseSuccess() {
        return isConnect() && VerAdrSpHelper.isSuccess();
    }

    public void connect() {
        try {
            // Forgets mDevice so that getBleDevice rebuilds the device from the saved MAC instead
            // of reusing the last one.
            mDevice = null;
            connect(getBleDevice());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connect(final BleDevice device) {
        Log.e(TAG, "BLE connect");

        // Every existing link and queued request is dropped before connecting, so no request
        // carries over to the new connection.
        clearRequest();
        BleManager.getInstance().disconnectAllDevice();

        if (mConnectCallback != null) mConnectCallback.onConnectStart();

        Log.e(TAG, "BLE connect ready do");

        BleManager.getInstance()
                .connect(device, new BleGattCallback() {

                    @Override
                    public void onStartConnect() {
                        Log.e(TAG, "BLE connect start device:(" + getDeviceLog(device) + ")");
                    }

                    @Override
                    public void onConnectFail(BleDevice bleDevice, BleException exception) {
                        Log.e(TAG, "BLE connect fail device:(" + getDeviceLog(device) + ")");
                        printException(exception);

                        // Only failure is reported here; success is reported later by notify(),
                        // once notifications are enabled.
                        if (mConnectCallback != null) mConnectCallback.onConnectFail();
                    }

                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                        Log.e(TAG, "BLE connect success device:(" + getDeviceLog(bleDevice) + "),status:" + status);

                        // Notifications are set up one second after connecting rather than at
                        // once, and the service list is read at that point.
                        delaySubscribeNotify(bleDevice);

                    }

                    @Override
                    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                        // A disconnect is only logged. mDevice and the queue stay as they are
                        // until disconnect, connect or stop runs.
                        Log.e(TAG, "BLE connect dis device:(" + getDeviceLog(device) + "),isActiveDisConnected:" + isActiveDisConnected + ",status:" + status);

                    }
                });
    }

    private void delaySubscribeNotify(BleDevice bleDevice) {
        // Adding the task to the composite lets clearRequest cancel it if another connect or a
        // disconnect happens within that second.
        getCompositeDisposable()
                .add(Observable
                        .just(1)
                        .delay(1000, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(integer -> notify(bleDevice))
                );
    }

    /**
     * Chooses the write characteristic, then enables notifications. Const.WRITE_UUID is static, so
     * the choice applies to every later write until the next connection.
     */
    private void notify(final BleDevice device) {

        Log.e(TAG, "BLE notify ready do");

        // 检查是否有符合条件的写UUID
        {
            // Starts from UUID_WRITE and switches to UUID_WRITE2 only when a primary service has a
            // characteristic with that UUID that passes the property check below.
            Const.WRITE_UUID = Const.UUID.UUID_WRITE;
            List<BluetoothGattService> gattServices = BleManager.getInstance().getBluetoothGattServices(device);

            boolean isInBreak = false;

            if (Helper.isListValid(gattServices)) {
                for (BluetoothGattService service : gattServices) {
                    List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = service == null ? null : service.getCharacteristics();

                    if (Helper.isListValid(bluetoothGattCharacteristics)
                            && service.getType() == BluetoothGattService.SERVICE_TYPE_PRIMARY) {
                        for (BluetoothGattCharacteristic characteristic : bluetoothGattCharacteristics) {
                            Log.e(TAG, "uuid:" + characteristic.getUuid().toString());

                            // Properties are compared with != against the whole value, not tested
                            // bit by bit. A characteristic flagged write plus notify (0x08 | 0x10
                            // = 0x18) passes, while one flagged notify alone (0x10) does not.
                            if (characteristic != null
                                    && characteristic.getUuid() != null
                                    && characteristic.getProperties() != BluetoothGattCharacteristic.PROPERTY_READ
                                    && characteristic.getProperties() != BluetoothGattCharacteristic.PROPERTY_NOTIFY
                                    && Const.UUID.UUID_WRITE2.equalsIgnoreCase(characteristic.getUuid().toString())) {

                                isInBreak = true;
                                Log.e(TAG, "存在符合的写uuid");
                                break;
                            }

                        }
                    }
                    Log.e(TAG, "isInBreak:" + isInBreak);

                    if (isInBreak) {
                        Const.WRITE_UUID = Const.UUID.UUID_WRITE2;
                        // Stops at the first service with a match, leaving WRITE_UUID set to
                        // UUID_WRITE2.
                        break;
                    }
                }
            }
        }

        BleManager.getInstance()
                .notify(device, Const.UUID.UUID_SERVER, Const.UUID.UUID_NOTIFY, new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        Log.e(TAG, "BLE notify success");

                        // The device counts as connected for this client only from here, after
                        // notifications work.
                        mDevice = device;

                        if (mConnectCallback != null) mConnectCallback.onConnectSuccess();
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        Log.e(TAG, "BLE notify fail");
                        printException(exception);

                        // disconnect() clears the queue and drops the link before the failure
                        // callback runs.
                        disconnect();

                        if (mConnectCallback != null) mConnectCallback.onConnectFail();
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Any notification cancels the 15 s no-response fallback for the current
                        // request.
                        stopCheckNoNotifyResponse();

                        Log.e(TAG, "BLE notify receive data:" + HexUtil.formatHexString(data, true) + ",len:" + (data == null ? 0 : data.length));

                        // The quiet timer restarts on every packet, so a reply ends only after 500
                        // or 600 ms pass with no new packet.
                        stopOnceEndWait();

                        // Packets that arrive while the queue is empty or the loop is idle are
                        // discarded, although the timers above are still cancelled.
                        if (Helper.isListValid(mRequestHolders) && mLoopRunning) {
                            mResponseBytes.addAll(data);

                            // A packet of at least 20 bytes waits 500 ms for the next one; a
                            // shorter packet waits 600 ms. For example, a 20-byte packet followed
                            // by a 6-byte one ends the reply 600 ms after the second packet.
                            if (data != null && data.length >= 20) {
                                WaitOnceEnd(500);
                            } else {
                                WaitOnceEnd(600);
                            }
                        }
                    }
                });
    }

    /**
     * Cancels the quiet timer if one is pending and clears the reference; does nothing when none
     * is set.
     */
    private void stopOnceEndWait() {
        if (mOnceEndWaitDisposable != null && !mOnceEndWaitDisposable.isDisposed()) {
            mOnceEndWaitDisposable.dispose();
        }
        mOnceEndWaitDisposable = null;
    }

    /**
     * The disposable is stored in onSubscribe, so only the most recently started timer can be
     * cancelled through stopOnceEndWait. The timer fires on the main thread, so onceEnd and the
     * queue it touches run there.
     */
    private void WaitOnceEnd(long timeout) {
        Observable.just(1)
                .delay(timeout, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<Integer>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        mOnceEndWaitDisposable = disposable;
                    }

                    @Override
                    public void onNext(Integer result) {
                        // 结束本次请求
                        stopOnceEndWait();
                        onceEnd();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 结束本次请求
                        stopOnceEndWait();
                        // An error ends the request the same way an elapsed timer does.
                        onceEnd();
                    }
                });
    }

    /**
     * Turns the gathered bytes into one ResponseData and settles the head request: failure of
     * checkData calls fail, and a pass calls success. In both cases the holder is removed and the
     * next request is written. The bytes are cleared first, so the next reply starts empty.
     */
    private void onceEnd() {

        ResponseData responseData = new ResponseData(mResponseBytes.toArray());
        mResponseBytes.clear();

        if (Helper.isListValid(mRequestHolders)) {
            ReqHolder req = mRequestHolders.get(0);

            if (!responseData.checkData()) {
                System.out.println("=======================响应数据(校验不通过)========================s");
                System.out.println("null");
                System.out.println("=========================================================e");

                // The holder is removed before callFail, so a fail callback that queues the same
                // request id gets a new holder that will be sent, not merged into this one.
                mRequestHolders.remove(0);

                req.callFail();

                // The loop keeps running only while requests remain. On an empty queue
                // writeInternal does nothing, and the client stays idle until addRequestData
                // restarts it.
                mLoopRunning = Helper.isListValid(mRequestHolders);

                writeInternal();
                return;
            }

            String logTemp = "";
            if (responseData.getInfo() != null) {
                String cid2String = Tool.byteToHexString(responseData.getInfo().getCid2());
                String cid3String = Tool.byteToHexString(responseData.getInfo().getCid3());
                logTemp = "cid2:" + cid2String + ",cid3:" + cid3String;
            }

            System.out.println("=======================响应数据(" + logTemp + ",校验通过)========================s");
            responseData.print();

            System.out.println("======");

            // Success callbacks run while the holder is still at the head of the queue; it is
            // removed right after.
            req.callSuccess(responseData);

            mRequestHolders.remove(0);

            mLoopRunning = Helper.isListValid(mRequestHolders);

            writeInternal();

            System.out.println("=========================================================e");
        }

    }


    /**
     * Queues a request with no callback, following the same rules as the two-argument form.
     */
    public synchronized BleClient2 addRequestData(RequestData requestData) {
        return addRequestData(requestData, null);
    }

    /**
     * A null request or one without an id is ignored. A request whose id is already queued is not
     * sent twice: its callback joins the existing holder and gets that holder's result. Only a
     * request arriving while the loop is idle starts a write; the others wait their turn.
     */
    public synchronized BleClient2 addRequestData(RequestData requestData, ReqCallback callback) {
        if (requestData != null && !TextUtils.isEmpty(requestData.getRequestId())) {

            boolean hasOrigin = false;

            if (Helper.isListValid(mRequestHolders)) {
                find:
                for (ReqHolder req : mRequestHolders) {
                    if (requestData.getRequestId().equals(req.getData().getRequestId())) {
                        hasOrigin = true;

                        req.addCallback(callback);

                        break find;
                    }
                }
            }

            if (!hasOrigin) {
                ReqHolder reqHolder = new ReqHolder(requestData, callback);
                mRequestHolders.add(reqHolder);
            }

            // This flag prevents a second write while one is in flight. It is reset by onceEnd
            // when the queue empties, or by clearRequest.
            if (!mLoopRunning) {
                mLoopRunning = true;
                writeInternal();
            }

        }
        return this;
    }

    /**
     * Sends the head request without removing it; removal happens in onceEnd once a reply, a write
     * failure or a timeout ends the request. The previous no-response timer is cancelled first, so
     * it cannot end this request.
     */
    private void writeInternal() {
        stopCheckNoNotifyResponse();

        if (Helper.isListValid(mRequestHolders)) {
            mOnceRequesting = true;

            // Bytes gathered before this write are discarded, so they are not merged into this
            // reply.
            mResponseBytes.clear();

            ReqHolder req = mRequestHolders.get(0);

            RequestData requestData = req.getData();

            String log = "CID2:" + Tool.byteToHexString(requestData.getCid2()) +
                    ",CID3:" + Tool.byteToHexString(requestData.getCid3());

            System.out.println("==============请求(" + log + ")==============s");
            requestData.print();
            System.out.println("=========================================================e");

            // Sends through the chosen write UUID, falling back to UUID_WRITE.
            BleManager.getInstance().write(
                    getBleDevice(),
                    Const.UUID.UUID_SERVER,
                    Helper.getSafeString(Const.WRITE_UUID, Const.UUID.UUID_WRITE),
                    requestData.getData(),
                    true,
                    false,
                    5,
                    new BleWriteCallback() {

                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            // With splitting on, this fires once per packet written, and each call
                            // restarts the 15 s fallback. The fallback is therefore counted from
                            // the last packet sent.
                            Log.e(TAG, "BLE write success total:" + total + ",current:" + current + ",justWrite:" + HexUtil.formatHexString(justWrite, true));

                            processNoNotifyResponse();
                        }

                        @Override
                        public void onWriteFailure(BleException exception) {
                            Log.e(TAG, "BLE write fail");
                            printException(exception);

                            mOnceRequesting = false;
                            // A failed write ends through the same 600 ms path. onceEnd then runs
                            // checkData on the bytes gathered since the write and settles the
                            // request like any other reply.
                            WaitOnceEnd(600);
                        }
                    }
            );
        }
    }

    /**
     * Cancels the 15 s fallback if one is pending and clears the reference.
     */
    private void stopCheckNoNotifyResponse() {
        if (mNoNotifyResponseDisposable != null && !mNoNotifyResponseDisposable.isDisposed()) {
            mNoNotifyResponseDisposable.dispose();
        }
        mNoNotifyResponseDisposable = null;
    }

    /**
     * If no notification arrives within 15 s, the request is ended through the 600 ms quiet timer.
     * A silent device therefore holds the queue for about 15.6 s per request.
     */
    private void processNoNotifyResponse() {
        stopCheckNoNotifyResponse();

        Observable.just(1)
                .delay(15000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        mNoNotifyResponseDisposable = disposable;
                    }

                    @Override
                    public void onNext(Integer result) {
                        stopCheckNoNotifyResponse();

                        mOnceRequesting = false;
                        WaitOnceEnd(600);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 结束本次请求
                        onNext(0);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Synchronized like addRequestData, so clearing cannot interleave with queueing from another
     * thread. Disposing the composite also cancels a pending delayed notify from connect.
     */
    private synchronized void clearRequest() {
        disposeCompositeDisposable();
        stopOnceEndWait();
        stopCheckNoNotifyResponse();

        mRequestHolders.clear();
        mResponseBytes.clear();
        mOnceRequesting = false;
        mLoopRunning = false;
    }

    public void stop() {
        // Does what disconnect does, then also calls BleManager destroy.
        clearRequest();
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
        mDevice = null;
    }

    public BleClient2 setConnectCallback(ConnectCallback connectCallback) {
        mConnectCallback = connectCallback;
        return this;
    }

    /**
     * Created on demand because disposeCompositeDisposable sets it to null, and a disposed
     * composite would immediately dispose anything added to it later.
     */
    public CompositeDisposable getCompositeDisposable() {
        if (mCompositeDisposable == null) mCompositeDisposable = new CompositeDisposable();
        return mCompositeDisposable;
    }

    private void disposeCompositeDisposable() {
        if (mCompositeDisposable != null) mCompositeDisposable.dispose();
        mCompositeDisposable = null;
    }

    private String getDeviceLog(BleDevice device) {
        if (device == null) return "--";

        return String.format("name:%s,mac:%s", device.getName(), device.getMac());
    }

    /**
     * Wraps the library error's code and description in a BmsException only to print a stack
     * trace; nothing is thrown.
     */
    private void printException(BleException exception) {
        if (exception == null) return;

        BmsException bmse = new BmsException(String.format("code:%s,exception:%s", exception.getCode(), exception.getDescription()));
        bmse.printStackTrace();
    }

    /**
     * All methods default to no-ops, so callers override only what they need. onConnectSuccess
     * comes after notifications are enabled, not when GATT connects.
     */
    public interface ConnectCallback {

        default void onConnectStart() {
        }

        default void onConnectFail() {

        }

        default void onConnectSuccess() {
        }

    }

    /**
     * fail and success are invoked through ReqHolder on the main thread when onceEnd settles the
     * request. Every callback merged into a holder gets the same result.
     */
    public interface ReqCallback {

        default void start() {
        }

        default void fail() {

        }

        default void success(ResponseData responseData) {
        }

    }

}
