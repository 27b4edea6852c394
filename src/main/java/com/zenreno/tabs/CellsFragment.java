/*
 * Shows per-cell readings of the battery pack in two tabs: index 0 lists cell voltages in mv and
 * index 1 lists temperatures in ℃, each headed by the pack's maximum and minimum. Readings arrive
 * as PackAnalog objects from the LiveData held by DataManager; each is stored in mAnalog, and
 * setData redraws the header and list for the current tab. mTabIndex is shared state: the tab
 * listener sets it, setData picks the data source from it and CellsAdapter.convert picks the unit
 * from it, so it must change before setData runs.
 */
package com.zenreno.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.R;
import com.zenreno.ble.data.business.PackAnalog;
import com.zenreno.model.DataManager;
import com.zenreno.model.IntegerModel;
import com.zenreno.mvp.BaseFragment;
import com.zenreno.util.Helper;
import com.zenreno.util.material.TabLayoutSelectedAdapter;
import com.zenreno.util.recycler.RvHorizontalDivider;
import com.zenreno.view.PageLoadView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class CellsFragment extends BaseFragment implements ITabBase {


	TabLayout mTabLayout;
	/**
	 * Selected tab, 0 for voltages and 1 for temperatures; read both by setData and by the adapter
	 * while binding rows.
	 */
	int       mTabIndex;
	TextView mTitle;

	/**
	 * Header pair: name0/value0 always show the maximum and name1/value1 the minimum of the
	 * current tab.
	 */
	TextView name0, value0;
	TextView name1, value1;


	RecyclerView mRecyclerView;
	CellsAdapter mAdapter;
	PageLoadView mLoadView;

	/**
	 * Latest reading; while null, setData shows zeros and the empty message.
	 */
	PackAnalog mAnalog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cells, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initLiveData();
	}


	private void initView(View view) {

		mTitle = view.findViewById(R.id.title_text);
		mTabIndex = 0;
		mTabLayout = view.findViewById(R.id.tab_layout);
		// Builds exactly two tabs with a custom view; setTabChoiceStyle and onActivityNotify later
		// find the label through R.id.tab_name inside that view.
		for (int index = 0; index < 2; index++) {
			TabLayout.Tab tab = mTabLayout.newTab();
			tab.setCustomView(R.layout.item_cells_tab);
			TextView name = tab.getCustomView().findViewById(R.id.tab_name);
			String tabText = getString(index == 0 ? R.string.cell_tab_left : R.string.cell_tab_right);
			name.setText(tabText);
			mTabLayout.addTab(tab);
		}
		mTabLayout.getTabAt(mTabIndex).select();
		// The listener is attached only after the selection above, so it does not fire for it;
		// both tabs are styled by hand so the selected and unselected backgrounds start out right.
		setTabChoiceStyle(0);
		setTabChoiceStyle(1);
		mTabLayout.addOnTabSelectedListener(new TabLayoutSelectedAdapter() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				setTabChoiceStyle(tab.getPosition());
				// Set before setData so the header, the list and the rows bound by CellsAdapter
				// all use the new tab's data and unit.
				mTabIndex = tab.getPosition();
				setData();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				setTabChoiceStyle(tab.getPosition());
			}
		});

		mRecyclerView = view.findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setNestedScrollingEnabled(false);
		// Divider colour 0xFF2A2831; thickness 0.5 and margins 16 as passed to RvHorizontalDivider.
		mRecyclerView.addItemDecoration(new RvHorizontalDivider(getContext(), 0.5F, 0xFF2A2831, 16, 16));
		mLoadView = view.findViewById(R.id.load_view);

		name0 = view.findViewById(R.id.name0);
		value0 = view.findViewById(R.id.value0);
		name1 = view.findViewById(R.id.name1);
		value1 = view.findViewById(R.id.value1);

		// Draws the starting state; with no reading yet this shows 0 values and the empty message
		// until the observer delivers one.
		setData();
	}


	private void initLiveData() {
		MutableLiveData<PackAnalog> liveDataAnalog = DataManager.getInstance().getAnalogLiveData();
		// Removing this fragment's observers only drops ones registered with this fragment as
		// owner; the observer below is tied to the fragment's view, so it goes with that view.
		if (liveDataAnalog.hasObservers()) {
			liveDataAnalog.removeObservers(this);
		}
		// LiveData hands its last stored reading to a newly active observer, so the screen fills
		// in without waiting for the next packet.
		liveDataAnalog.observe(getViewLifecycleOwner(), new Observer<PackAnalog>() {
			@Override
			public void onChanged(PackAnalog packAnalog) {
				mAnalog = packAnalog;
				setData();
			}
		});
	}

	private void setData() {
		if (mTabIndex == 1) {
			List<IntegerModel> data = mAnalog == null ? null : mAnalog.getTempersAdapterData(getActivity());

			//温度
			name0.setText(getString(R.string.cell_temper_max));
			name1.setText(getString(R.string.cell_temper_min));
			if (!Helper.isListValid(data)) {
				value0.setText(String.format("%s ℃", 0));
				value1.setText(String.format("%s ℃", 0));
				setAdapter(null);
				mLoadView.showResult(getString(R.string.cell_empty));
			} else {
				float temperMin = mAnalog.getTemperMin();
				float temperMax = mAnalog.getTemperMax();
				// Raw values go through calculationTemper, e.g. a raw 2980 becomes 25.0, before
				// Helper.getFloat formats them.
				temperMin = MainFragment.calculationTemper(temperMin);
				temperMax = MainFragment.calculationTemper(temperMax);
				value0.setText(String.format("%s ℃", Helper.getFloat(temperMax, 1, "0")));
				value1.setText(String.format("%s ℃", Helper.getFloat(temperMin, 1, "0")));
				setAdapter(data);
				mLoadView.dis();
			}
		} else {
			//电池电压
			name0.setText(getString(R.string.cell_cell_max));
			name1.setText(getString(R.string.cell_cell_min));
			List<IntegerModel> data = mAnalog == null ? null : mAnalog.getCellVoltagesAdapterData(getActivity());
			if (!Helper.isListValid(data)) {
				value0.setText(String.format("%s mv", 0));
				value1.setText(String.format("%s mv", 0));
				setAdapter(null);
				mLoadView.showResult(getString(R.string.cell_empty));
			} else {
				int cellVoltageMin = mAnalog.getCellVoltageMin();
				int cellVoltageMax = mAnalog.getCellVoltageMax();
				// Voltages are shown as the raw integer with no scaling.
				value0.setText(String.format("%s mv", cellVoltageMax));
				value1.setText(String.format("%s mv", cellVoltageMin));
				setAdapter(data);
				mLoadView.dis();
			}
		}
	}


	private void setAdapter(List<IntegerModel> data) {
		// Created on the first call and reused afterward, so setData can call this on every update
		// and only the list is replaced.
		if (mAdapter == null) {
			mAdapter = new CellsAdapter(data);
			mRecyclerView.setAdapter(mAdapter);
		} else {
			mAdapter.setNewData(data);
		}
	}

	private void setTabChoiceStyle(int index) {
		TabLayout.Tab tab = mTabLayout.getTabAt(index);
		TextView name = tab.getCustomView().findViewById(R.id.tab_name);
		if (tab.isSelected()) {
			int res = index == 1 ? R.drawable.bg_cells_tab_right : R.drawable.bg_cells_tab_left;
			name.setBackgroundResource(res);
		} else {
			int res = index == 1 ? R.drawable.bg_cells_tab_right2 : R.drawable.bg_cells_tab_left2;
			name.setBackgroundResource(res);
		}
	}


	@Override
	public void onActivityNotify(Intent intent) {
		if (intent == null) {
			return;
		}
		try {
			String result = intent.getStringExtra("t_extra_result");
			// Texts are set again from resources and setData refreshes the header names, since all
			// of them were resolved when first shown.
			if (!TextUtils.isEmpty(result) && result.equals("language")) {
				mTitle.setText(R.string.home_tab_cells);

				TabLayout.Tab tab0 = mTabLayout.getTabAt(0);
				TextView tabName0 = tab0.getCustomView().findViewById(R.id.tab_name);
				tabName0.setText(R.string.cell_tab_left);


				TabLayout.Tab tab1 = mTabLayout.getTabAt(1);
				TextView tabName1 = tab1.getCustomView().findViewById(R.id.tab_name);
				tabName1.setText(R.string.cell_tab_right);

				setData();
			}
		} catch (Exception e) {
			// Any exception during the refresh is printed and swallowed rather than passed to the
			// host.
			e.printStackTrace();
		}
	}

	/**
	 * Reads the outer mTabIndex at bind time, so rows must be rebound after a tab change for the
	 * unit to match.
	 */
	private class CellsAdapter extends BaseQuickAdapter<IntegerModel, BaseViewHolder> {

		CellsAdapter(List<IntegerModel> data) {
			super(R.layout.item_cells_voltage, data);
		}

		@Override
		protected void convert(BaseViewHolder helper, IntegerModel item) {
			if (mTabIndex == 0) {
				helper.setText(R.id.text, item.getHelp());
				helper.setText(R.id.value, String.format("%s mv", item.getValue()));
			} else {
				helper.setText(R.id.text, item.getHelp());
				// Each temperature row uses the same conversion as the header, e.g. raw 3030 gives
				// (3030 - 2730) / 10 = 30.0.
				float temperFloat = MainFragment.calculationTemper(item.getValue());
				String temperPara = String.format("%s ℃", Helper.getFloat(temperFloat, 1, "0"));
				helper.setText(R.id.value, temperPara);
			}
		}
	}

}
