/*
 * Loads the device's history records over BLE and lists them. A 0xb8/0x01 request returns the
 * record count. The screen then asks for records 1 through that count one at a time with 0xb8/0x02
 * and a 2-byte index, and appends each parsed RecordItem to the adapter. mCount and mCurrentIndex
 * drive a loop that runs initData, pollRecords, delayRequest, mRecordCallback and back to
 * pollRecords until the index passes the count.
 */
package com.zenreno;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.ble.BleClient2;
import com.zenreno.ble.data.RequestData;
import com.zenreno.ble.data.ResponseData;
import com.zenreno.ble.data.Tool;
import com.zenreno.ble.data.business.Parser;
import com.zenreno.ble.data.business.RecordItem;
import com.zenreno.mvp.BmsBaseActivity;
import com.zenreno.util.Helper;
import com.zenreno.util.recycler.RvHorizontalDivider;
import com.zenreno.util.rxjava.ObserverAdapter;
import com.zenreno.util.statusbar.BmsStatusBarUtil;
import com.zenreno.view.LoadingView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 历史记录
 */
public class RecordsActivity extends BmsBaseActivity implements BaseQuickAdapter.OnItemClickListener {

    static final String TAG = "RecordsActivity";

    public static Intent getIntent(Context context) {
        return new Intent(context, RecordsActivity.class);
    }

    RecyclerView mRecyclerView;
    RecordsAdapter mAdapter;
    TextView mCountView;
    LinearLayout mProgressLine;
    LoadingView mProgressIcon;
    TextView mProgressText;
    /**
     * mCount is the total reported by the device; mCurrentIndex is the 1-based index last
     * requested, or 0 before the first.
     */
    short mCount;
    short mCurrentIndex;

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
        setContentView(R.layout.activity_records);
        mCountView = findViewById(R.id.count);
        mProgressLine = findViewById(R.id.progress_line);
        mProgressIcon = findViewById(R.id.progress);
        mProgressText = findViewById(R.id.progress_line_text);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        RvHorizontalDivider divider = new RvHorizontalDivider(this, 8,
                0, 16, 16);
        mRecyclerView.addItemDecoration(divider);
        mAdapter = new RecordsAdapter(new ArrayList<>());
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        initData();
    }

    /**
     * Resets the list, counter and progress row before a new load; with no BLE connection it only
     * shows the connect dialog and sends nothing.
     */
    private void initData() {
        mCountView.setVisibility(View.GONE);
        mAdapter.setNewData(new ArrayList<>());
        // Cancels a pending delayed record request left from an earlier run, so two loops cannot
        // run at once.
        stopDelayRequest();
        mProgressLine.setVisibility(View.GONE);
        if (!BleClient2.getInstance().baseSuccess()) {
            Helper.showConnectDialog(getActivity());
            return;
        }
        mProgressLine.setVisibility(View.VISIBLE);
        mProgressIcon.setVisibility(View.VISIBLE);
        mProgressText.setText(getString(R.string.comm_searching));
        BleClient2.ReqCallback reqCallback = new BleClient2.ReqCallback() {
            @Override
            public void success(ResponseData responseData) {
                // Responses can arrive after the screen has gone, so they are ignored then.
                if (!RecordsActivity.this.isActivityValid()) {
                    return;
                }
                mCount = Parser.parserB801(responseData);
                Log.e(TAG, "获取到历史记录数量:" + mCount);
                // pollRecords increments before use, so starting at 0 makes record 1 the first one
                // requested.
                mCurrentIndex = 0;
                // A count of zero or less ends the load with the empty message, and no record is
                // requested.
                if (mCount <= 0) {
                    mProgressIcon.setVisibility(View.GONE);
                    mProgressText.setText(getString(R.string.reconds_empty));
                    mAdapter.setNewData(new ArrayList<>());
                    return;
                }
                pollRecords();
            }

            @Override
            public void fail() {
                if (!RecordsActivity.this.isActivityValid()) {
                    return;
                }
                mProgressIcon.setVisibility(View.GONE);
                mProgressText.setText(getString(R.string.comm_search_fail));
            }
        };
        RequestData requestData = RequestData.makeData((byte) 0xb8, (byte) 0x01, new byte[]{});
        BleClient2.getInstance().addRequestData(requestData, reqCallback);
    }

    /**
     * Advances the index and either finishes or schedules the next request. With mCount = 3, calls
     * with index 1, 2 and 3 each schedule a request; the fourth call sees 4 > 3 and shows the
     * final text.
     */
    private void pollRecords() {
        mCurrentIndex++;
        if (mCurrentIndex > mCount) {
            mCountView.setVisibility(View.GONE);
            // The final text counts the items actually added, not mCount, because failed or
            // unparsed records are skipped.
            if (mAdapter == null || !Helper.isListValid(mAdapter.getData())) {
                mProgressIcon.setVisibility(View.GONE);
                mProgressText.setText(getString(R.string.reconds_empty));
            } else {
                mProgressIcon.setVisibility(View.GONE);
                mProgressText.setText(getString(R.string.reconds_count,
                        String.valueOf(mAdapter.getData().size())));
            }
            return;
        }
        mCountView.setVisibility(View.VISIBLE);
        // While loading, the counter shows how many records have arrived so far.
        mCountView.setText(getString(R.string.reconds_count, String.valueOf(mAdapter.getData().size())));
        delayRequest();
    }

    /**
     * Holds the subscription of the pending delayed request so stopDelayRequest can cancel it.
     */
    Disposable mDisposable;

    private void stopDelayRequest() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        mDisposable = null;
    }

    /**
     * Waits 2 ms, then sends the request for the current index. observeOn moves onNext back to the
     * main thread, so the view updates in the callback chain run there.
     */
    private void delayRequest() {
        Observable.just(1)
                .delay(2, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ObserverAdapter<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Integer o) {
                        // Clears the finished subscription so mDisposable does not keep pointing
                        // at it.
                        stopDelayRequest();
                        // Checked again because onDestroy may have pushed the index past the count
                        // during the delay.
                        if (mCurrentIndex > mCount) {
                            return;
                        }
                        // The 1-based index goes out as a 2-byte signed value; Tool decides the
                        // byte order.
                        byte[] intBytes = Tool.signedIntToBytes(mCurrentIndex, 2);
                        RequestData requestData = RequestData.makeData((byte) 0xb8, (byte) 0x02, intBytes);
                        BleClient2.getInstance().addRequestData(requestData, mRecordCallback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error still sends the request through onNext, so the loop does not
                        // stall.
                        onNext(1);
                    }
                });
    }

    /**
     * Shared callback for every record request. Success appends the item when parsing returns one,
     * and failure simply moves on, so a failed index is skipped and never retried.
     */
    private BleClient2.ReqCallback mRecordCallback = new BleClient2.ReqCallback() {
        @Override
        public void success(ResponseData responseData) {
            if (!RecordsActivity.this.isActivityValid()) {
                return;
            }
            RecordItem recordItem = Parser.parserB802(RecordsActivity.this.getActivity(), responseData);
            if (mAdapter != null && recordItem != null) {
                mAdapter.addData(recordItem);
            }
            pollRecords();
        }

        @Override
        public void fail() {
            if (!RecordsActivity.this.isActivityValid()) {
                return;
            }
            pollRecords();
        }
    };

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Ignores clicks on positions that have no item.
        if (adapter == null || adapter.getItem(position) == null) return;
        RecordItem recordItem = (RecordItem) adapter.getItem(position);
        if (recordItem != null) {
            // A click only logs the record's hex data and status; nothing else happens.
            Log.e("Records", "infoData:" + recordItem.getDataHex());
            Log.e("Records", "Record:" + recordItem.getStatusHex());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopDelayRequest();
        // Cancels the pending request and pushes the index past the count, so a delayed onNext
        // that still fires stops at its index check.
        mCurrentIndex = (short) (mCount + 1);
    }

    private class RecordsAdapter extends BaseQuickAdapter<RecordItem, BaseViewHolder> {
        RecordsAdapter(List<RecordItem> recordItemList) {
            super(R.layout.item_reconds, recordItemList);
        }

        @Override
        protected void convert(BaseViewHolder helper, RecordItem item) {
            helper.setText(R.id.date, Helper.getSafeStringOrEmpty(item.getDate()));
            float voltage = item.getVoltage();
            // Voltage is divided by 1000 only when positive, so a raw 3700 becomes 3.7 before
            // formatting with 3 decimals.
            if (voltage > 0.0F) {
                voltage = voltage / 1000.0f;
            }
            helper.setText(R.id.voltage, String.format("%sV", Helper.getFloat(voltage, 3, "0")));
            float current = item.getCurrent();
            // Current is divided by 100 (-250 becomes -2.5). A negative value is shown as "-" plus
            // its formatted magnitude, so the sign is not left to Helper.getFloat.
            if (current != 0.0f) {
                current = current / 100.0f;
            }
            if (current >= 0.0F) {
                helper.setText(R.id.current, String.format("%sA", Helper.getFloat(current, 2, "0")));
            } else {
                helper.setText(R.id.current, String.format("-%sA", Helper.getFloat(-current, 2, "0")));
            }

            // All three layouts get the same visibility on every row, whatever the item holds.
            helper.setGone(R.id.protect_layout, false);
            helper.setGone(R.id.warning_layout, false);
            helper.setGone(R.id.error_layout, false);
        }
    }
}
