/*
 * Reads and edits one protection parameter group. onViewCreated takes the group from the arguments
 * and builds the list, but nothing is read until onSelected. read() checks the link, sends the
 * read request, keeps every parsed entry in mParams and the raw info bytes in mReadData, and lists
 * only the entries that are not hidden. In edit mode a tap opens a value dialog. write() then
 * patches that entry's bytes into a copy of mReadData at an offset summed from mParams and sends
 * it with the write CID2. A successful write reads the group again.
 */
package com.zenreno;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.ble.BleClient2;
import com.zenreno.ble.data.RequestData;
import com.zenreno.ble.data.ResponseData;
import com.zenreno.ble.data.Tool;
import com.zenreno.ble.data.business.Parser;
import com.zenreno.ble.data.business.ProtectionParam;
import com.zenreno.diaog.ProtectAttrChoiceDialog;
import com.zenreno.model.TabData;
import com.zenreno.mvp.BaseFragment;
import com.zenreno.util.Helper;
import com.zenreno.util.recycler.RvHorizontalDivider;
import com.zenreno.view.PageLoadView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * One protection parameter group: reads it with the tab's read CID2/CID3 and lists the entries
 * that are not hidden. In edit mode a tap picks a new value, which is written back with the write
 * CID2 in the payload layout of the read.
 */
public class ProParamFragment extends BaseFragment {

    /**
     * Edit mode; flipped by ProtectionParamsActivity, then setWrite() is called.
     */
    public boolean mIsWrite;

    /**
     * Taken from the arguments in onViewCreated; read(), parse() and write() all depend on it.
     */
    TabData mTabData;
    OnWriteStatusChangeCallback mWriteStatusCallback;
    RecyclerView mRecyclerView;
    PageLoadView mLoadView;
    ParamsAdapter mAdapter;
    /**
     * Every entry of the group, hidden ones too, in payload order.
     */
    List<ProtectionParam> mParams;
    /**
     * The info data of the last read, the layout a write sends back.
     */
    byte[] mReadData;

    /**
     * The group goes in through the arguments Bundle, so it survives the fragment being recreated.
     */
    public static ProParamFragment newInstance(TabData tabData) {
        ProParamFragment fragment = new ProParamFragment();
        Bundle args = new Bundle();
        args.putSerializable("t_extra_data", tabData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this so the call can be chained after newInstance.
     */
    public ProParamFragment setWriteStatusCallback(OnWriteStatusChangeCallback callback) {
        mWriteStatusCallback = callback;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pro_param, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabData = (TabData) getArguments().getSerializable("t_extra_data");
        mLoadView = view.findViewById(R.id.load_view);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new RvHorizontalDivider(getContext(), 0.5F, 0xFF2A2831, 16, 16));
        mAdapter = new ParamsAdapter();
        // getItem works on the visible list, so a hidden entry can never be tapped.
        mAdapter.setOnItemClickListener((adapter, v, position) -> onParamClick(mAdapter.getItem(position)));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Called when the page is shown: reads the group unless it has been read.
     */
    public void onSelected() {
        // A null adapter means the view does not exist yet. A failed read leaves mParams as it
        // was, so if the group was never read, selecting the page again retries.
        if (mAdapter != null && !Helper.isListValid(mParams)) {
            read();
        }
    }

    /**
     * Entering edit mode needs authorization; a refusal asks the activity to flip the page back.
     */
    public void setWrite() {
        if (mIsWrite && getActivity() != null) {
            // Authorization answers asynchronously, and mIsWrite is checked again on the reply. If
            // edit mode was left in the meantime, the activity is not asked to flip the page back.
            AuthorizationActivity.auth(getActivity()).subscribe(auth -> {
                if (!auth && mIsWrite && mWriteStatusCallback != null) {
                    mWriteStatusCallback.onWriteStatusChange();
                }
            }, Throwable::printStackTrace);
        }
        // Rebinding makes the value colour follow mIsWrite at once, before authorization answers.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void read() {
        // Without a link the failure view has no retry action, and the connect dialog is shown
        // instead.
        if (!BleClient2.getInstance().baseSuccess()) {
            mLoadView.showResult(getString(R.string.comm_search_fail));
            Helper.showConnectDialog(getActivity());
            return;
        }
        mLoadView.showLoading(getString(R.string.comm_searching));
        RequestData requestData = RequestData.makeData(mTabData.getReadCid2(), mTabData.getCid3(), new byte[]{});
        BleClient2.getInstance().addRequestData(requestData, new BleClient2.ReqCallback() {
            @Override
            public void success(ResponseData responseData) {
                // The reply can come after the fragment is detached, and this check keeps it from
                // touching views or resources then.
                if (!isAdded()) {
                    return;
                }
                List<ProtectionParam> params = null;
                // A non-success return code or a parse exception leaves params null, which leads
                // to the failure view with a retry. mReadData is assigned only after parse
                // succeeds, so a failed parse keeps the previous bytes.
                if (responseData.getRtn() == ResponseData.Rtn_Code.SUCCESS) {
                    try {
                        params = parse(responseData);
                        mReadData = responseData.getInfo().getInfoData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!Helper.isListValid(params)) {
                    mLoadView.showResult(getString(R.string.comm_search_fail), v -> read());
                    return;
                }
                // mParams keeps the hidden entries too, because write() needs every entry's byte
                // length to find an offset.
                mParams = params;
                List<ProtectionParam> visible = new ArrayList<>();
                for (ProtectionParam param : params) {
                    if (!param.isHide()) {
                        visible.add(param);
                    }
                }
                mLoadView.dis();
                mAdapter.setNewData(visible);
            }

            @Override
            public void fail() {
                if (isAdded()) {
                    mLoadView.showResult(getString(R.string.comm_search_fail), v -> read());
                }
            }
        });
    }

    private List<ProtectionParam> parse(ResponseData data) {
        // The group's CID3 picks its parser. Any other CID3 returns null, which read() shows as a
        // failure.
        switch (mTabData.getCid3()) {
            case 0x01:
                return Parser.parserC001(getActivity(), data);
            case 0x02:
                return Parser.parserC002(getActivity(), data);
            case 0x03:
                return Parser.parserC003(getActivity(), data);
            case 0x04:
                return Parser.parserC004(getActivity(), data);
            case 0x05:
                return Parser.parserC005(getActivity(), data);
            case 0x06:
                return Parser.parserC006(getActivity(), data);
            case 0x07:
                return Parser.parserC007(getActivity(), data);
            case 0x08:
                return Parser.parserC008(getActivity(), data);
            case 0x09:
                return Parser.parserC009(getActivity(), data);
            case 0x0A:
                return Parser.parserC00A(getActivity(), data);
            case 0x0B:
                return Parser.parserC00B(getActivity(), data);
            case 0x0C:
                return Parser.parserC00C(getActivity(), data);
            case 0x0D:
                return Parser.parserC00D(getActivity(), data);
            case 0x0E:
                return Parser.parserC00E(getActivity(), data);
            default:
                return null;
        }
    }

    private void onParamClick(ProtectionParam param) {
        // Outside edit mode, taps are ignored.
        if (mIsWrite && param != null) {
            new ProtectAttrChoiceDialog(getActivity()).show(param, value -> write(param, value));
        }
    }

    /**
     * Sends the read payload with the entry replaced by value / xs in its byte length; success
     * reads the group again, a refusal shows the return code's text.
     */
    private void write(ProtectionParam param, long value) {
        // The copy leaves mReadData as the last read until a new read succeeds.
        byte[] data = mReadData.clone();
        // Entries start two bytes into the info data. Each entry before the target adds its byte
        // length, so entries of lengths 2, 2 and 1 before it put the target at offset 7.
        int index = 2;
        for (ProtectionParam item : mParams) {
            if (item == param) {
                break;
            }
            index += item.getValueByteLen();
        }
        // The value is divided by xs and truncated to an int, then its low byte-length bytes are
        // kept in two's complement. For example, value 1825 with xs 0.5 gives 3650, which with a
        // length of 2 becomes 0x0E 0x42.
        byte[] valueBytes = Tool.signedIntToBytes((int) (value / param.getXs()), param.getValueByteLen());
        // Only the target entry's bytes change; every other byte of the last read is sent back as
        // it was.
        System.arraycopy(valueBytes, 0, data, index, valueBytes.length);
        RequestData requestData = RequestData.makeData(mTabData.getWriteCid2(), mTabData.getCid3(), data);
        BleClient2.getInstance().addRequestData(requestData, new BleClient2.ReqCallback() {
            @Override
            public void success(ResponseData responseData) {
                if (!isAdded()) {
                    return;
                }
                // Reading again makes the list show the values the board now holds, not the values
                // that were sent.
                if (responseData.getRtn() == ResponseData.Rtn_Code.SUCCESS) {
                    read();
                } else {
                    toast(responseData.getRtnDesc());
                }
            }

            @Override
            public void fail() {
                if (isAdded()) {
                    toast(getString(R.string.comm_connect_fail));
                }
            }
        });
    }

    /**
     * Implemented by the host so the fragment can ask for edit mode to be switched off.
     */
    public interface OnWriteStatusChangeCallback {
        void onWriteStatusChange();
    }

    /**
     * Values show in their unit; in edit mode they take the accent colour to show they can be set.
     */
    private class ParamsAdapter extends BaseQuickAdapter<ProtectionParam, BaseViewHolder> {

        ParamsAdapter() {
            super(R.layout.item_cells_voltage, new ArrayList<>());
        }

        @Override
        protected void convert(BaseViewHolder helper, ProtectionParam item) {
            helper.setText(R.id.text, item.getName());
            helper.setText(R.id.value, item.getValue() + " " + Helper.getSafeStringOrEmpty(item.getUnit()));
            ((TextView) helper.getView(R.id.value)).setTextColor(mIsWrite ? 0xFF37EAEC : 0xFFFFFFFF);
        }
    }
}
