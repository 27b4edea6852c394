/*
 * Shows a three-column grid of menu tiles, each with a translated label, an icon and a fixed
 * English key, and opens the matching screen when a tile is tapped. onViewCreated builds the grid,
 * fills MoresAdapter from getData and registers the fragment as the click listener. onItemClick
 * turns the tapped item's key into an activity launch through safeStartActivity. When the host
 * passes a notification whose "t_extra_result" extra is "language", onActivityNotify reloads the
 * title and rebuilds the tiles so the labels follow the new language.
 */
package com.zenreno.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.AuthorizationActivity;
import com.zenreno.LanguageActivity;
import com.zenreno.PFStatusActivity;
import com.zenreno.ProtectionParamsActivity;
import com.zenreno.R;
import com.zenreno.RecordsActivity;
import com.zenreno.SettingActivity;
import com.zenreno.SystemInfoActivity;
import com.zenreno.model.ItemModel;
import com.zenreno.mvp.BaseFragment;
import com.zenreno.util.recycler.RvGridDivider;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends BaseFragment implements ITabBase, BaseQuickAdapter.OnItemClickListener {
    /**
     * Set in onViewCreated and written by onActivityNotify, so notifications must arrive only
     * after the view exists.
     */
    TextView mTitle;
    MoresAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitle = view.findViewById(R.id.title_text);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Three tiles per row, so the four items from getData fill one full row and place one tile
        // on the next.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setNestedScrollingEnabled(false);
        // Declares that adapter changes never resize the list itself, so swapping items through
        // setNewData does not ask the parent to lay the list out again.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RvGridDivider(20, 20));

        // The adapter holds the list from getData, and onActivityNotify replaces that list as a
        // whole rather than editing items in place.
        mAdapter = new MoresAdapter(getData());
        mAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Reads every label from string resources each time it is called, which is why rebuilding the
     * list after a language change shows the new text. The fragment must be attached for getString
     * to work.
     */
    private List<ItemModel> getData() {
        ItemModel itemModel1 = new ItemModel(getString(R.string.more_protection), R.drawable.icon_more_01, "Protection");
        ItemModel itemModel2 = new ItemModel(getString(R.string.more_system), R.drawable.icon_more_02, "System");
        ItemModel itemModel3 = new ItemModel(getString(R.string.more_authorization), R.drawable.icon_more_03, "Authorization");
        ItemModel itemModel7 = new ItemModel(getString(R.string.more_language), R.drawable.icon_more_07, "Language");
        List<ItemModel> listModel = new ArrayList<>();
        listModel.add(itemModel1);
        listModel.add(itemModel2);
        listModel.add(itemModel3);
        listModel.add(itemModel7);
        return listModel;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Guards against a position that has no item behind it.
        if (adapter != null && adapter.getItem(position) != null) {
            ItemModel model = (ItemModel) adapter.getItem(position);
            if (model != null && !TextUtils.isEmpty(model.getHelp())) {
                // Matching uses fixed English keys, so it works in every language, and a key with
                // no case does nothing.
                switch (model.getHelp()) {
                    case "Protection":
                        safeStartActivity(ProtectionParamsActivity.getIntent(getActivity()));
                        break;
                    case "System":
                        safeStartActivity(SystemInfoActivity.getIntent(getActivity()));
                        break;
                    case "Authorization":
                        safeStartActivity(AuthorizationActivity.getIntent(getActivity()));
                        break;
                    case "PFStatus":
                        safeStartActivity(PFStatusActivity.getIntent(getActivity()));
                        break;
                    case "Setting":
                        safeStartActivity(SettingActivity.getIntent(getActivity()));
                        break;
                    case "Record":
                        safeStartActivity(RecordsActivity.getIntent(getActivity()));
                        break;
                    case "Language":
                        safeStartActivity(LanguageActivity.getIntent(getActivity()));
                        break;
                }

            }
        }
    }

    /**
     * getActivity returns null once the fragment is detached, and in that case the launch is
     * dropped instead of failing.
     */
    private void safeStartActivity(Intent intent) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    @Override
    public void onActivityNotify(Intent intent) {
        if (intent != null) {
            String action = intent.getStringExtra("t_extra_result");
            // Any other action value, or a missing extra, leaves the screen unchanged.
            if (!TextUtils.isEmpty(action) && action.equals("language")) {
                // refresh
                mTitle.setText(R.string.home_tab_more);
                mAdapter.setNewData(getData());
            }
        }
    }

    /**
     * Binds each ItemModel to one item_mores cell, showing its icon and name.
     */
    private class MoresAdapter extends BaseQuickAdapter<ItemModel, BaseViewHolder> {
        MoresAdapter(List<ItemModel> data) {
            super(R.layout.item_mores, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ItemModel item) {
            helper.setImageResource(R.id.icon, item.getIcon());
            helper.setText(R.id.text, item.getName());
        }
    }
}
