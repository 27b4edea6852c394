// Stand-in for the FastBle library's BleManager: drives the stand-in BMS boards of stubs/standin
// instead of a radio (scan, connect, GATT services, notify, split write); callbacks come on the
// main looper, a few ms apart, as a radio's would. Not the library's code.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.BmsBoard;

public class BleManager {

    /** Delay of the first scan result, and between two results. */
    private static final long SCAN_RESULT_DELAY = 30;
    private static final long CONNECT_DELAY = 50;
    private static final long NOTIFY_DELAY = 20;
    /** Delay between two reply packets of the board. */
    private static final long PACKET_DELAY = 5;
    private static final int PACKET_SIZE = 20;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BleManager sInstance;

    private Application mContext;
    private BleScanRuleConfig mScanRule = new BleScanRuleConfig.Builder().build();
    private int mSplitWriteNum = PACKET_SIZE;
    private long mConnectOverTime = 10000;

    /** Bumped by destroy: anything posted before is dropped. */
    private volatile int mEpoch;
    /** Bumped by scan and cancelScan: results of an older scan are dropped. */
    private volatile int mScanId;
    /** Bumped by disconnectAllDevice: pending connects are dropped. */
    private volatile int mConnectId;

    /** Live links by upper-case MAC. */
    private final Map<String, Link> mLinks = new HashMap<>();

    /** One link to a board: the callbacks of its connect and notify. */
    private static class Link {
        BmsBoard board;
        BleDevice device;
        BleGattCallback gattCallback;
        BleNotifyCallback notifyCallback;
        boolean alive = true;
    }

    public static synchronized BleManager getInstance() {
        if (sInstance == null) {
            sInstance = new BleManager();
        }
        return sInstance;
    }

    public void init(Application app) {
        mContext = app;
    }

    /**
     * The argument is ignored; the library turns its logging on or off.
     */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    /**
     * Ignored: a failed connect here is never retried, unlike in the library.
     */
    public BleManager setReConnectCount(int count, long interval) {
        return this;
    }

    public BleManager setSplitWriteNum(int num) {
        if (num > 0) {
            mSplitWriteNum = num;
        }
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        if (time > 0) {
            mConnectOverTime = time;
        }
        return this;
    }

    /**
     * Ignored: writes and notify setup here never time out.
     */
    public BleManager setOperateTimeout(long time) {
        return this;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public void initScanRule(BleScanRuleConfig config) {
        mScanRule = config == null ? new BleScanRuleConfig.Builder().build() : config;
    }

    // ---- scan ----

    /**
     * onScanStarted(true), one onScanning per board in range that offers a service of the rule,
     * then onScanFinished with them once the rule's timeout has passed. A new scan ends the old.
     */
    public synchronized void scan(final BleScanCallback callback) {
        if (callback == null) {
            return;
        }
        final int scanId = ++mScanId;
        final UUID[] uuids = mScanRule.getServiceUuids();
        long timeout = mScanRule.getScanTimeOut() > 0 ? mScanRule.getScanTimeOut() : BleScanRuleConfig.DEFAULT_SCAN_TIME_OUT;
        final List<BleDevice> found = new ArrayList<>();

        post(0, () -> {
            if (scanId == mScanId) callback.onScanStarted(true);
        });
        List<BmsBoard> boards = BmsBoard.inRange();
        for (int i = 0; i < boards.size(); i++) {
            final BmsBoard board = boards.get(i);
            post(SCAN_RESULT_DELAY * (i + 1), () -> {
                if (scanId != mScanId || !BmsBoard.isInRange(board) || !offers(board, uuids)) {
                    return;
                }
                BleDevice device = scanResult(board);
                if (device != null) {
                    found.add(device);
                    callback.onScanning(device);
                }
            });
        }
        post(timeout, () -> {
            if (scanId == mScanId) {
                mScanId++;
                callback.onScanFinished(found);
            }
        });
    }

    /** Stops a running scan: no more callbacks from it. */
    public synchronized void cancelScan() {
        mScanId++;
    }

    private static boolean offers(BmsBoard board, UUID[] uuids) {
        if (uuids == null || uuids.length == 0) {
            return true;
        }
        for (UUID uuid : uuids) {
            if (uuid != null && uuid.equals(board.serviceUuid)) {
                return true;
            }
        }
        return false;
    }

    private BleDevice scanResult(BmsBoard board) {
        try {
            return new BleDevice(getBluetoothAdapter().getRemoteDevice(board.mac), board.name,
                    board.rssi, null, SystemClock.elapsedRealtimeNanos());
        } catch (Exception e) {
            // no adapter, or a MAC that is not a valid address
            return null;
        }
    }

    // ---- connect ----

    /**
     * onStartConnect, then onConnectSuccess(device, null, 0) when a board in range has the MAC,
     * else onConnectFail once the connect-over-time has passed.
     */
    public synchronized void connect(final BleDevice device, final BleGattCallback callback) {
        if (callback == null) {
            return;
        }
        if (device == null || device.getMac() == null) {
            post(0, () -> callback.onConnectFail(device,
                    new BleException(BleException.ERROR_CODE_OTHER, "Not Found Device Exception Occurred!")));
            return;
        }
        final int connectId = mConnectId;
        post(0, () -> {
            if (connectId == mConnectId) callback.onStartConnect();
        });
        post(CONNECT_DELAY, () -> {
            if (connectId != mConnectId) {
                return;
            }
            BmsBoard board = BmsBoard.find(device.getMac());
            if (board == null) {
                post(Math.max(0, mConnectOverTime - CONNECT_DELAY), () -> {
                    if (connectId == mConnectId) {
                        callback.onConnectFail(device,
                                new BleException(BleException.ERROR_CODE_TIMEOUT, "Timeout Exception Occurred!"));
                    }
                });
                return;
            }
            Link old = mLinks.get(key(device));
            if (old != null) {
                old.alive = false;
            }
            Link link = new Link();
            link.board = board;
            link.device = device;
            link.gattCallback = callback;
            mLinks.put(key(device), link);
            board.clearInput();
            // Passes a null BluetoothGatt where the library hands over the connection's gatt, so
            // callers must not use it.
            callback.onConnectSuccess(device, null, 0);
        });
    }

    public synchronized boolean isConnected(BleDevice device) {
        return liveLink(device) != null;
    }

    /** Drops every link (onDisConnected(true, ...) to their callbacks) and pending connects. */
    public synchronized void disconnectAllDevice() {
        mConnectId++;
        for (final Link link : new ArrayList<>(mLinks.values())) {
            boolean wasLive = link.alive && BmsBoard.isInRange(link.board);
            link.alive = false;
            if (wasLive && link.gattCallback != null) {
                final BleGattCallback callback = link.gattCallback;
                post(0, () -> callback.onDisConnected(true, link.device, null, 0));
            }
        }
        mLinks.clear();
    }

    /** Disconnects all, stops the scan and forgets every callback; the manager still works after. */
    public synchronized void destroy() {
        for (Link link : mLinks.values()) {
            link.alive = false;
        }
        mLinks.clear();
        mEpoch++;
        mScanId++;
        mConnectId++;
    }

    // ---- GATT ----

    /** The connected board's services as framework objects; empty when not connected. */
    public synchronized List<BluetoothGattService> getBluetoothGattServices(BleDevice device) {
        List<BluetoothGattService> services = new ArrayList<>();
        Link link = liveLink(device);
        if (link == null) {
            return services;
        }
        BmsBoard board = link.board;
        BluetoothGattService service = new BluetoothGattService(board.serviceUuid,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{BmsBoard.NOTIFY_FEE1, BmsBoard.WRITE_FEE2}) {
            int properties = board.properties(board.serviceUuid, uuid);
            if (properties == 0) {
                continue;
            }
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            service.addCharacteristic(characteristic);
        }
        services.add(service);
        return services;
    }

    /**
     * onNotifySuccess when connected and the characteristic notifies, else onNotifyFailure; then
     * every reply packet of the board comes as onCharacteristicChanged.
     */
    public synchronized void notify(final BleDevice device, final String serviceUuid, final String notifyUuid,
                                    final BleNotifyCallback callback) {
        if (callback == null) {
            return;
        }
        post(NOTIFY_DELAY, () -> {
            Link link = liveLink(device);
            if (link == null) {
                callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "device not connected"));
                return;
            }
            int properties = link.board.properties(uuid(serviceUuid), uuid(notifyUuid));
            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER,
                        "this characteristic not support notify!"));
                return;
            }
            link.notifyCallback = callback;
            callback.onNotifySuccess();
        });
    }

    /**
     * Sends data to the board, cut into packets of the split-write size when split, one
     * onWriteSuccess per packet; a whole frame received makes the board answer through notify.
     */
    public synchronized void write(final BleDevice device, final String serviceUuid, final String writeUuid,
                                   final byte[] data, boolean split, boolean sendNextWhenLastSuccess,
                                   long intervalBetweenTwoPackage, final BleWriteCallback callback) {
        final Link link = liveLink(device);
        String failure = null;
        if (data == null || data.length == 0) {
            failure = "data is Null!";
        } else if (link == null) {
            failure = "device not connected";
        } else {
            int properties = link.board.properties(uuid(serviceUuid), uuid(writeUuid));
            int writable = BluetoothGattCharacteristic.PROPERTY_WRITE
                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
            if ((properties & writable) == 0) {
                failure = "this characteristic not support write!";
            }
        }
        if (failure != null) {
            final String description = failure;
            if (callback != null) {
                post(0, () -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, description)));
            }
            return;
        }

        // sendNextWhenLastSuccess is ignored: packets always go out on a fixed interval, not each
        // one after the previous one's success as in the library.
        final List<byte[]> packets = cut(data, split ? mSplitWriteNum : data.length);
        long interval = intervalBetweenTwoPackage > 0 ? intervalBetweenTwoPackage : PACKET_DELAY;
        for (int i = 0; i < packets.size(); i++) {
            final int current = i + 1;
            final byte[] packet = packets.get(i);
            post(interval * current, () -> {
                if (!isLive(link)) {
                    if (callback != null) {
                        callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, "device not connected"));
                    }
                    return;
                }
                byte[] reply = link.board.receive(packet);
                if (callback != null) {
                    callback.onWriteSuccess(current, packets.size(), packet);
                }
                if (reply != null) {
                    sendReply(link, reply);
                }
            });
        }
    }

    /** The board's reply, in notify packets of at most 20 bytes, a few ms apart. */
    private void sendReply(final Link link, byte[] reply) {
        List<byte[]> packets = cut(reply, PACKET_SIZE);
        for (int i = 0; i < packets.size(); i++) {
            final byte[] packet = packets.get(i);
            post(PACKET_DELAY * (i + 2), () -> {
                if (isLive(link) && link.notifyCallback != null) {
                    link.notifyCallback.onCharacteristicChanged(packet);
                }
            });
        }
    }

    // ---- helpers ----

    private Link liveLink(BleDevice device) {
        if (device == null || device.getMac() == null) {
            return null;
        }
        Link link = mLinks.get(key(device));
        return isLive(link) ? link : null;
    }

    private boolean isLive(Link link) {
        return link != null && link.alive && mLinks.get(key(link.device)) == link && BmsBoard.isInRange(link.board);
    }

    private static String key(BleDevice device) {
        return device.getMac().toUpperCase();
    }

    private static UUID uuid(String text) {
        try {
            return text == null ? null : UUID.fromString(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static List<byte[]> cut(byte[] data, int size) {
        List<byte[]> packets = new ArrayList<>();
        if (size <= 0) {
            size = data.length;
        }
        for (int start = 0; start < data.length; start += size) {
            int end = Math.min(data.length, start + size);
            byte[] packet = new byte[end - start];
            System.arraycopy(data, start, packet, 0, packet.length);
            packets.add(packet);
        }
        return packets;
    }

    /** Runs on the main looper after the delay, unless destroy came in between. */
    private void post(long delayMillis, final Runnable runnable) {
        final int epoch = mEpoch;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (epoch == mEpoch) {
                runnable.run();
            }
        }, delayMillis);
    }
}
