/*
 * Lists BLE devices that advertise the app's service UUID and lets the user pick one. On create it
 * asks BleHelper for the Bluetooth status. Missing permission or a disabled adapter shows a prompt
 * that requests the fix and re-runs the check when it succeeds; any other status starts a
 * 10-second filtered scan. Devices with both a name and a MAC are added as they are found. When
 * the scan ends, a saved device the scan missed is appended if it is still connected. A tap either
 * saves the device and reopens HomeActivity, or finishes with the chosen Device as the result,
 * depending on the flag passed to getIntent.
 */
package com.zenreno;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.ble.BleHelper;
import com.zenreno.ble.Const;
import com.zenreno.ble.data.business.Device;
import com.zenreno.mvp.BmsBaseActivity;
import com.zenreno.util.Helper;
import com.zenreno.util.recycler.RvHorizontalDivider;
import com.zenreno.util.sharepre.DeviceSpHelper;
import com.zenreno.util.statusbar.BmsStatusBarUtil;
import com.zenreno.view.LoadingView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DevicesActivity extends BmsBaseActivity implements BaseQuickAdapter.OnItemClickListener {

    private static final String TAG = "DevicesActivity";

    RecyclerView mDeviceRv;
    DevicesAdapter mAdapter;
    TextView mScanningBtn;

    LinearLayout mUnEnableLayout;
    TextView mUnEnableTv;
    TextView mUnEnableBtn;

    LinearLayout mProgressLine;
    LoadingView mProgressIcon;
    TextView mProgressText;

    /**
     * When true, a tap saves the device and opens HomeActivity instead of returning a result. It
     * is read from the launch intent or from the saved state.
     */
    boolean mIsFinishToHome;

    public static Intent getIntent(Context context) {
        return getIntent(context, false);
    }

    /**
     * The flag travels under the t_extra_data key, the same key that onSaveInstanceState writes
     * and onCreate reads.
     */
    public static Intent getIntent(Context context, boolean isFinishToHome) {
        Intent intent = new Intent(context, DevicesActivity.class);
        intent.putExtra("t_extra_data", isFinishToHome);
        return intent;
    }

    @Override
    protected void setStatusBar() {
        BmsStatusBarUtil.setStatusBar(this, 2, Color.parseColor("#FF2A2831"),
                112, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        // On recreation the flag is read from the saved state, where onSaveInstanceState puts it.
        mIsFinishToHome = savedInstanceState == null ? getIntent().getBooleanExtra(
                "t_extra_data", false) :
                savedInstanceState.getBoolean("t_extra_data", false);
        initView();
        initData();
    }

    private void initView() {
        mProgressLine = findViewById(R.id.progress_line);
        mProgressIcon = findViewById(R.id.progress);
        mProgressText = findViewById(R.id.progress_line_text);

        mDeviceRv = findViewById(R.id.devices_rv);
        mDeviceRv.setLayoutManager(new LinearLayoutManager(this));
        mDeviceRv.setHasFixedSize(true);
        mDeviceRv.addItemDecoration(new RvHorizontalDivider(this, 0.5f, 0xFF2A2831,
                20, 20));

        mAdapter = new DevicesAdapter();
        mAdapter.setOnItemClickListener(this);
        mDeviceRv.setAdapter(mAdapter);

        mScanningBtn = findViewById(R.id.scanning);

        mUnEnableLayout = findViewById(R.id.not_layout);
        mUnEnableTv = findViewById(R.id.ble_open_text);
        mUnEnableBtn = findViewById(R.id.ble_open);
    }

    private void initData() {
        // Each subscription is added to the composite disposable from getCompositeDisposable. Only
        // NO_PERMISSION and UNENABLE show the prompt; every other status goes straight to
        // scanning.
        getCompositeDisposable().add(BleHelper.check(this).subscribe(status -> {
            if (status == Const.Ble_Status.NO_PERMISSION
                    || status == Const.Ble_Status.UNENABLE) {
                setUnEnableView(status);
            } else {
                setEnableView();
            }
        }, Throwable::printStackTrace));
    }

    /**
     * The prompt button is wired to the same request that fires immediately, so the user can retry
     * after declining. A successful request loops back to initData to check the status again.
     */
    private void setUnEnableView(int code) {
        mUnEnableLayout.setVisibility(View.VISIBLE);
        if (code == Const.Ble_Status.NO_PERMISSION) {
            mUnEnableTv.setText(getString(R.string.devices_permission));
            mUnEnableBtn.setOnClickListener((v) -> requestPermission());
            requestPermission();
        } else {
            mUnEnableTv.setText(getString(R.string.devices_switch));
            mUnEnableBtn.setOnClickListener((v) -> requestEnable());
            requestEnable();
        }
    }

    private void requestPermission() {
        getCompositeDisposable().add(BleHelper.requestPermissions(this).subscribe(granted -> {
            if (granted) {
                initData();
            }
        }, Throwable::printStackTrace));
    }

    private void requestEnable() {
        getCompositeDisposable().add(BleHelper.requestEnable(this).subscribe(enabled -> {
            if (enabled) {
                initData();
            }
        }, Throwable::printStackTrace));
    }

    /**
     * The rescan button stays hidden until onScanFinished shows it again, and clicking it starts a
     * fresh scan.
     */
    private void setEnableView() {
        mUnEnableLayout.setVisibility(View.GONE);
        mScanningBtn.setVisibility(View.GONE);
        mScanningBtn.setOnClickListener((v -> scanning()));
        scanning();
    }

    private void scanning() {
        // Any scan still running is cancelled before the scan rule is replaced and a new scan
        // begins.
        stopScanning();
        // Only devices advertising the server UUID pass the filter, and the scan stops by itself
        // after 10000 ms.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(new UUID[]{Const.UUID.getServerUUID()})
                .setAutoConnect(false)
                .setScanTimeOut(10000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                Log.e(TAG, "BLE scan start:" + success);
                mProgressLine.setVisibility(View.VISIBLE);
                mProgressIcon.setVisibility(View.VISIBLE);
                mProgressText.setText(R.string.devices_searching);
                // The list is cleared at the start of every scan, so rows from an earlier scan are
                // dropped.
                mAdapter.setNewData(new ArrayList<>());
                mScanningBtn.setVisibility(View.GONE);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                Log.e(TAG, "BLE scan found:(" + bleDevice.getName() + "," + bleDevice.getMac() + ")");
                // Devices with an empty name or MAC are logged but never added to the list.
                if (!TextUtils.isEmpty(bleDevice.getName()) && !TextUtils.isEmpty(bleDevice.getMac())) {
                    mAdapter.addData(bleDevice);
                    mDeviceRv.requestLayout();
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                Log.e(TAG, "BLE scan finish (最终共发现" + (scanResultList == null ? 0 : scanResultList.size()) + "个设备)");
                // The final results are filtered by the same name-and-MAC rule as onScanning. The
                // seen MACs are collected so getCurrentDevice can skip a saved device the scan
                // already found.
                List<String> finalDeviceMacs = new ArrayList<>();
                List<BleDevice> finalDevices = new ArrayList<>();
                if (Helper.isListValid(scanResultList)) {
                    for (BleDevice d : scanResultList) {
                        if (!TextUtils.isEmpty(d.getName()) && !TextUtils.isEmpty(d.getMac())) {
                            finalDevices.add(d);
                            finalDeviceMacs.add(d.getMac());
                        }
                    }
                }
                // A non-null device is appended both to the adapter and to finalDevices, so it
                // counts toward the total shown.
                BleDevice currentDevice = getCurrentDevice(finalDeviceMacs);
                if (currentDevice != null) {
                    Log.e(TAG, "add current Device");
                    mAdapter.addData(currentDevice);
                    mDeviceRv.requestLayout();
                    finalDevices.add(currentDevice);
                }
                mProgressIcon.setVisibility(View.GONE);
                if (Helper.isListValid(finalDevices)) {
                    // The count comes from finalDevices. For example, three scanned devices plus
                    // the connected saved device display 4.
                    mProgressText.setText(getString(R.string.devices_result, ""  + finalDevices.size()));
                } else {
                    mProgressText.setText(getString(R.string.devices_empty));
                }
                mScanningBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    private void stopScanning() {
        // Exceptions from cancelScan are printed and swallowed, so a rescan or onDestroy carries
        // on after a failure.
        try {
            BleManager.getInstance().cancelScan();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no MAC is saved, when the scan already found the saved MAC, when the
     * device is not connected, or when any step throws. The BleDevice is built from the adapter's
     * remote device, with 0 and null for the scan fields, only so BleManager can be asked whether
     * it is connected.
     */
    private BleDevice getCurrentDevice(List<String> scanMacs) {
        BleDevice current = null;
        try {
            Device device = DeviceSpHelper.getDevice(getActivity());
            if (!TextUtils.isEmpty(device.getMac()) && !scanMacs.contains(device.getMac())) {
                BluetoothDevice bluetoothDevice = BleManager.getInstance().getBluetoothAdapter().getRemoteDevice(device.getMac());
                current = new BleDevice(bluetoothDevice, 0, null, 0);
                boolean isConnected = BleManager.getInstance().isConnected(current);
                if (!isConnected) {
                    current = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            current = null;
        }
        return current;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps with no adapter or no item at the position are ignored.
        if (adapter == null) {
            return;
        }
        if (adapter.getItem(position) == null) {
            return;
        }
        final BleDevice entity = (BleDevice) adapter.getItem(position);
        if (null != entity) {
            // This branch persists the pick and starts HomeActivity with the language command. It
            // does not call finish itself; CLEAR_TOP removes activities above an existing
            // HomeActivity in the task.
            if (mIsFinishToHome) {
                DeviceSpHelper.setDevice(getActivity(), entity);
                Intent intent = new Intent(getActivity(), HomeActivity.class);
                intent.putExtra("t_extra_result", "language");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                // This branch returns a Device built from the name and MAC under t_extra_result
                // and does not save it.
                Intent intent = new Intent();
                intent.putExtra("t_extra_result", new Device(entity.getName(), entity.getMac()));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * The connection text is queried from BleManager when a row is bound, so it changes only when
     * that row is bound again.
     */
    private class DevicesAdapter extends BaseQuickAdapter<BleDevice, BaseViewHolder> {

        DevicesAdapter() {
            super(R.layout.item_device, new ArrayList<>());
        }

        @Override
        protected void convert(BaseViewHolder helper, BleDevice item) {
            helper.setText(R.id.name, item.getName());
            helper.setText(R.id.mac, item.getMac());
            helper.setText(R.id.connect,
                    BleManager.getInstance().isConnected(item) ?
                            getString(R.string.devices_connected) :
                            getString(R.string.devices_not_connected));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("t_extra_data", mIsFinishToHome);
    }

    /**
     * Cancels a scan that may still be running once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScanning();
    }


}
