/*
 * Shows the board's status flags grouped by category. On create it checks the BLE link, and
 * without a base connection it shows the connect dialog and sends nothing. Otherwise one request
 * goes out while the load view shows progress. The reply is parsed into StatusItems that replace
 * the adapter's data. A failure leaves a result view whose click sends the same request again.
 * Both callbacks touch no views once the activity is no longer valid.
 */
package com.zenreno;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.ble.BleClient2;
import com.zenreno.ble.data.RequestData;
import com.zenreno.ble.data.ResponseData;
import com.zenreno.ble.data.business.Parser;
import com.zenreno.model.IntegerModel;
import com.zenreno.model.StatusItem;
import com.zenreno.mvp.BmsBaseActivity;
import com.zenreno.util.Helper;
import com.zenreno.util.statusbar.BmsStatusBarUtil;
import com.zenreno.view.PageLoadView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * PF状态: reads the status block with B1/00 and shows one block per category with its flags.
 */
public class PFStatusActivity extends BmsBaseActivity {

    public static Intent getIntent(Context context) {
        return new Intent(context, PFStatusActivity.class);
    }

    /**
     * Overlays the list with the loading, failure and retry states.
     */
    PageLoadView mLoadView;
    StatusAdapter mAdapter;

    @Override
    protected void setStatusBar() {
        BmsStatusBarUtil.setStatusBar(this, 2, Color.parseColor("#FF2A2831"), 112, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pf_status);
        mLoadView = findViewById(R.id.load_view);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StatusAdapter();
        recyclerView.setAdapter(mAdapter);
        // The adapter is attached before this check, so returning early still leaves an empty list
        // in place.
        if (!BleClient2.getInstance().baseSuccess()) {
            Helper.showConnectDialog(getActivity());
            return;
        }
        request();
    }

    private void request() {
        // Retries also pass through here, so each attempt shows the loading state again.
        mLoadView.showLoading(getString(R.string.comm_searching));
        RequestData requestData = RequestData.makeData((byte) 0xb1, (byte) 0x00, new byte[]{});
        BleClient2.getInstance().addRequestData(requestData, new BleClient2.ReqCallback() {
            @Override
            public void success(ResponseData responseData) {
                // The reply can come after the activity has finished, and this check keeps it from
                // touching views then.
                if (isActivityValid()) {
                    mLoadView.dis();
                    mAdapter.setNewData(Parser.parserB100(responseData).getAdapterData(getActivity()));
                }
            }

            @Override
            public void fail() {
                if (isActivityValid()) {
                    // The click runs request() again, which repeats the whole read from the
                    // loading state.
                    mLoadView.showResult(getString(R.string.comm_search_fail), v -> request());
                }
            }
        });
    }

    /**
     * Each flag on its own line, marked ● when set and ○ when clear.
     */
    private static class StatusAdapter extends BaseQuickAdapter<StatusItem, BaseViewHolder> {

        StatusAdapter() {
            super(R.layout.item_pf_status, new ArrayList<>());
        }

        @Override
        protected void convert(BaseViewHolder helper, StatusItem item) {
            // Flags are joined with newlines, and no separator goes before the first. For example,
            // values 1 and 0 with help texts A and B give "● A", a newline, then "○ B". Only a
            // value above zero counts as set.
            StringBuilder flags = new StringBuilder();
            for (IntegerModel sub : item.getSubs()) {
                flags.append(flags.length() == 0 ? "" : "\n").append(sub.getValue() > 0 ? "● " : "○ ").append(sub.getHelp());
            }
            helper.setText(R.id.name, item.getName());
            helper.setText(R.id.value, flags.toString());
        }
    }
}
