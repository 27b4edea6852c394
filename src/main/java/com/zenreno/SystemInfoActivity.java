/*
 * Shows the device's serial number, system name, software version and factory name. A valid
 * SystemInfo cached in DataManager is shown at once. Otherwise three BLE requests are queued
 * (a1/00, c2/07, a3/00), and their callbacks build one SystemInfo in that order: a1 starts a fresh
 * object with the serial number, c2 adds the version, and a3 merges the rest and stores it in
 * DataManager. Later values reach the view through the DataManager LiveData observer, whose first
 * delivery is skipped.
 */
package com.zenreno;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.zenreno.ble.BleClient2;
import com.zenreno.ble.data.RequestData;
import com.zenreno.ble.data.ResponseData;
import com.zenreno.ble.data.business.Parser;
import com.zenreno.ble.data.business.SystemInfo;
import com.zenreno.model.DataManager;
import com.zenreno.mvp.BmsBaseActivity;
import com.zenreno.util.Helper;
import com.zenreno.util.statusbar.BmsStatusBarUtil;
import com.zenreno.view.PageLoadView;

/**
 * 系统信息
 */
public class SystemInfoActivity extends BmsBaseActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, SystemInfoActivity.class);
    }

    TextView mSeriesNumber;
    TextView mSystemName;
    TextView mSoftwareVer;
    TextView mFactoryName;
    PageLoadView mLoadView;

    @Override
    protected void setStatusBar() {
        BmsStatusBarUtil.setStatusBar(this,
                2,
                Color.parseColor("#FF2A2831"),
                112,
                false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_info);
        mSeriesNumber = findViewById(R.id.sn_value);
        mSystemName = findViewById(R.id.system_value);
        mSoftwareVer = findViewById(R.id.soft_vale);
        mFactoryName = findViewById(R.id.mn_value);
        mLoadView = findViewById(R.id.loading_view);
        initLiveData();
        initData();
    }

    /**
     * Starts a new SystemInfo, dropping any earlier partial one, and keeps only the serial number
     * from this response.
     */
    private BleClient2.ReqCallback mA1Callback = new BleClient2.ReqCallback() {
        @Override
        public void success(ResponseData data) {
            mSystemInfo = new SystemInfo();
            SystemInfo responseSystemInfo = Parser.parserA100(data);
            mSystemInfo.setSeriesNumber(responseSystemInfo.getSeriesNumber());
        }
    };
    private BleClient2.ReqCallback mC2Callback = new BleClient2.ReqCallback() {
        @Override
        public void success(ResponseData data) {
            // Creates the object itself when the a1 response never set one.
            if (mSystemInfo == null) {
                mSystemInfo = new SystemInfo();
            }
            SystemInfo responseSystemInfo = Parser.parserC207(data);
            mSystemInfo.setSoftwareVer(responseSystemInfo.getSoftwareVer());
        }
    };
    private BleClient2.ReqCallback mA3Callback = new BleClient2.ReqCallback() {
        @Override
        public void success(ResponseData data) {
            if (mSystemInfo == null) {
                mSystemInfo = new SystemInfo();
            }
            SystemInfo responseSystemInfo = Parser.parserA300(data);
            // The a3 callback merges its data and stores the result but does not call setData; the
            // view is refreshed through the LiveData observer.
            mSystemInfo.update(responseSystemInfo);
            DataManager.getInstance().setData(mSystemInfo);
        }

        @Override
        public void fail() {
            // Only an a3 failure shows the retry message, and the retry queues all three requests
            // again.
            mLoadView.showResult(getString(R.string.system_fail), v -> SystemInfoActivity.this.request());
        }
    };
    /**
     * Shared by initData, the three callbacks and the LiveData observer; it may hold a partly
     * built object while requests are in flight.
     */
    SystemInfo mSystemInfo;

    private void initData() {
        mSystemInfo = DataManager.getInstance().getSystemInfo();
        // A missing or invalid cached value triggers a request, but only when the BLE link is up;
        // otherwise the connect dialog is shown.
        if (mSystemInfo == null || !mSystemInfo.isValid()) {
            mLoadView.showEmptyView();
            if (!BleClient2.getInstance().baseSuccess()) {
                Helper.showConnectDialog(getActivity());
                return;
            }
            this.request();
            return;
        }
        setData();

    }

    private void request() {
        mLoadView.showLoading(getString(R.string.comm_searching));
        RequestData a1Request = RequestData.makeData((byte) 0xa1, (byte) 0x00, new byte[]{});
        RequestData c2Request = RequestData.makeData((byte) 0xc2, (byte) 0x07, new byte[]{});
        RequestData a3Request = RequestData.makeData((byte) 0xa3, (byte) 0x00, new byte[]{});
        // addRequestData returns the client, so the three requests are queued in a1, c2, a3 order,
        // the order the callbacks depend on.
        BleClient2.getInstance().addRequestData(a1Request, mA1Callback)
                .addRequestData(c2Request, mC2Callback)
                .addRequestData(a3Request, mA3Callback);
    }

    /**
     * false until the observer has been called once; the first delivery is only used to set it.
     */
    boolean mLiveDataInit;

    private void initLiveData() {
        mLiveDataInit = false;
        MutableLiveData<SystemInfo> systemInfoMutableLiveData = DataManager.getInstance().getSystemInfoLiveData();
        // Removing this activity's own observers first keeps repeated calls from stacking
        // duplicate observers.
        if (systemInfoMutableLiveData.hasObservers()) {
            systemInfoMutableLiveData.removeObservers(this);
        }
        // LiveData delivers the current value to a new observer when it becomes active. The flag
        // turns true after that first call whatever its value, so only later values replace
        // mSystemInfo and refresh the view.
        systemInfoMutableLiveData.observe(this, systemInfo -> {
            if (SystemInfoActivity.this.isActivityValid()) {
                if (mLiveDataInit) {
                    mSystemInfo = systemInfo;
                    setData();
                }
            }
            mLiveDataInit = true;
        });
    }

    /**
     * An invalid or missing SystemInfo shows the empty result; otherwise the loader is hidden and
     * the four fields are filled, with nulls replaced by empty text.
     */
    private void setData() {
        if (mSystemInfo == null || !mSystemInfo.isValid()) {
            mLoadView.showResult(getString(R.string.system_empty));
            return;
        }
        mLoadView.dis();
        mSeriesNumber.setText(Helper.getSafeStringOrEmpty(mSystemInfo.getSeriesNumber()));
        mSystemName.setText(Helper.getSafeStringOrEmpty(mSystemInfo.getSystemName()));
        mSoftwareVer.setText(Helper.getSafeStringOrEmpty(mSystemInfo.getSoftwareVer()));
        mFactoryName.setText(Helper.getSafeStringOrEmpty(mSystemInfo.getFactoryName()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity's observers from the shared LiveData when the screen is
        // destroyed.
        MutableLiveData<SystemInfo> systemInfoMutableLiveData = DataManager.getInstance().getSystemInfoLiveData();
        if (systemInfoMutableLiveData.hasObservers()) {
            systemInfoMutableLiveData.removeObservers(this);
        }
    }
}
