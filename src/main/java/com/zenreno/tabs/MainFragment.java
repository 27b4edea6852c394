/*
 * Home screen for the battery pack: a state-of-charge bar with percentage, a connection status
 * button and a three-column grid of twelve readings taken from one PackAnalog. It acts as the View
 * of MainContract; onCreateFromMvp binds the views, shows an empty disconnected state and returns
 * a MainPresenter, which then drives setData and setConnectStatus. The host activity forwards
 * connect, language, resume and stop notices through onActivityNotify, and a WriteUuidChangeEvent
 * from EventBus forces a disconnect. Connecting always goes through the presenter, while
 * disconnecting is done directly on BleClient2 together with clearing DataManager.
 */
package com.zenreno.tabs;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.DevicesActivity;
import com.zenreno.R;
import com.zenreno.ble.BleClient2;
import com.zenreno.ble.data.business.Device;
import com.zenreno.ble.data.business.PackAnalog;
import com.zenreno.event.WriteUuidChangeEvent;
import com.zenreno.model.DataManager;
import com.zenreno.model.ItemModel;
import com.zenreno.mvp.BaseFragment;
import com.zenreno.mvp.contract.MainContract;
import com.zenreno.mvp.presenter.MainPresenter;
import com.zenreno.util.Helper;
import com.zenreno.util.PixelUtil;
import com.zenreno.util.recycler.RvGridDivider;
import com.zenreno.util.sharepre.DeviceSpHelper;
import com.zenreno.view.AnimView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends BaseFragment<MainContract.Presenter> implements ITabBase, MainContract.View {

	TextView mTitle;
	// electricity info
	TextView mElectricityTitle;
	View     mElectricityLineView;
	TextView mElectricityValueTv;
	// electricity status
	TextView mDisconnectBtn;
	View     mDisconnectLine;
	// appliances info
	TextView        mAppliancesTitle;
	RecyclerView    mRecyclerView;
	AppliancesAdapter mAdapter;
	// soc bar animation
	ObjectAnimator mObjectAnimator;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	@Override
	public MainContract.Presenter onCreateFromMvp(View view) {
		// Registered here and unregistered in onDestroy, so onMessageEvent receives
		// WriteUuidChangeEvent in between.
		EventBus.getDefault().register(this);

		mTitle = view.findViewById(R.id.title_text);
		mElectricityTitle = view.findViewById(R.id.electricity_title);
		mElectricityLineView = view.findViewById(R.id.electricity_soc_line);
		mElectricityValueTv = view.findViewById(R.id.electricity_value);
		mDisconnectBtn = view.findViewById(R.id.electricity_disconnect);
		mDisconnectLine = view.findViewById(R.id.electricity_disconnect_line);
		mAppliancesTitle = view.findViewById(R.id.appliances_title);
		mRecyclerView = view.findViewById(R.id.appliances_rv);
		mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
		mRecyclerView.setNestedScrollingEnabled(false);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.addItemDecoration(new RvGridDivider(20, 20));
		// Starts from the empty state, a 0% bar and the not-connected look, until the presenter
		// reports otherwise.
		setSoc(null);
		setConnectStatus(false);
		mAdapter = new AppliancesAdapter(getModels());
		mRecyclerView.setAdapter(mAdapter);
		view.findViewById(R.id.title_more).setOnClickListener(this::onTitleMore);
		mDisconnectBtn.setOnClickListener(v -> toggleConnection());

		return new MainPresenter(this);
	}


	/**
	 * The order of this list is a contract: AppliancesAdapter.convert chooses each value by
	 * adapter position, so index 0 must stay voltage and 11 SOH, and any insert or reorder must be
	 * mirrored there. Names are resolved now, which is why a language change builds a new list.
	 */
	private List<ItemModel> getModels() {
		ItemModel model0 = new ItemModel(getString(R.string.main_voltage), R.drawable.icon_home_01);
		ItemModel model1 = new ItemModel(getString(R.string.main_current), R.drawable.icon_home_02);
		ItemModel model2 = new ItemModel(getString(R.string.main_design_capacity), R.drawable.icon_home_03);
		ItemModel model3 = new ItemModel(getString(R.string.main_full_capacity), R.drawable.icon_home_04);
		ItemModel model4 = new ItemModel(getString(R.string.main_remain_Capacity), R.drawable.icon_home_05);
		ItemModel model5 = new ItemModel(getString(R.string.main_cyclecount), R.drawable.icon_home_06);
		ItemModel model6 = new ItemModel(getString(R.string.main_call_temper), R.drawable.icon_home_07);
		ItemModel model7 = new ItemModel(getString(R.string.main_fet_temper), R.drawable.icon_home_08);
		ItemModel model8 = new ItemModel(getString(R.string.main_internal_temper), R.drawable.icon_home_09);
		ItemModel model9 = new ItemModel(getString(R.string.main_voltage_max), R.drawable.icon_home_10);
		ItemModel model10 = new ItemModel(getString(R.string.main_voltage_min), R.drawable.icon_home_11);
		ItemModel model11 = new ItemModel(getString(R.string.main_soh), R.drawable.icon_home_12);
		List<ItemModel> list = new ArrayList<>();
		list.add(model0);
		list.add(model1);
		list.add(model2);
		list.add(model3);
		list.add(model4);
		list.add(model5);
		list.add(model6);
		list.add(model7);
		list.add(model8);
		list.add(model9);
		list.add(model10);
		list.add(model11);
		return list;
	}


	@Override
	public void setConnectStatus(boolean status) {
		if (status) {
			mDisconnectBtn.setText(getString(R.string.devices_connected));
			mDisconnectBtn.setTextColor(0xFF37EAEC);
			mDisconnectLine.setBackgroundColor(0xFF37EAEC);
		} else {
			mDisconnectBtn.setText(getString(R.string.devices_not_connected));
			mDisconnectBtn.setTextColor(0xFFD6373D);
			mDisconnectLine.setBackgroundColor(0xFFD6373D);
		}
	}

	@Override
	public void setData(PackAnalog analog) {
		// Every tile reads the adapter's shared PackAnalog, so after swapping it the whole grid is
		// rebound; a null analog shows zeros in every tile.
		setSoc(analog);
		mAdapter.setPackAnalog(analog);
		mAdapter.notifyDataSetChanged();
	}

	private void setSoc(PackAnalog analog) {
		// SOC is clamped to 0..100 and mapped linearly to at most 105 dp of bar width; e.g. 50
		// gives 50 * 105 / 100 = 52 dp by integer division, 100 gives 105 dp, and 0 keeps the
		// width at 0 px without a conversion.
		int soc = analog == null ? 0 : analog.getSoc();
		if (soc >= 100) {
			soc = 100;
		}
		if (soc < 0) {
			soc = 0;
		}
		int width = 0;
		if (soc > 0) {
			int dp = soc * 105 / 100;
			width = PixelUtil.dp2px(getActivity(), dp);
		}
		AnimView animView = new AnimView(mElectricityLineView);
		// A running animation is cancelled first so two animators never write the width at once.
		if (mObjectAnimator != null && mObjectAnimator.isStarted()) {
			mObjectAnimator.cancel();
		}
		// With a single target value the animator starts from the property's current value, so the
		// bar slides from its present width.
		mObjectAnimator = ObjectAnimator.ofInt(animView, "width", width);
		mObjectAnimator.setDuration(200);
		mObjectAnimator.start();
		// The label shows the clamped value, so a raw 130 reads 100%.
		mElectricityValueTv.setText(String.format("%d%%", soc));
	}


	public void onTitleMore(View view) {
		Intent intent = DevicesActivity.getIntent(getActivity());
		// Only RESULT_OK with a valid Device under the same extra key leads to saving it through
		// DeviceSpHelper and connecting; nothing happens if the MVP link is no longer valid.
		getActivityForResult().startForResult(intent, (requestCode, resultCode, data) -> {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Device device = data.getParcelableExtra("t_extra_result");
				if (device != null && device.isValid()) {
					if (isMvpValid()) {
						DeviceSpHelper.setDevice(getActivity(), device);
						MainContract.Presenter presenter = getPresenter();
						presenter.connect();
					}
				}
			}
		});
	}

	@Override
	public void onActivityNotify(Intent intent) {
		if (intent != null) {
			String result = intent.getStringExtra("t_extra_result");
			// The string extra selects the action; empty or unknown values are ignored.
			if (!TextUtils.isEmpty(result) && result.equals("connect")) {
				if (isMvpValid()) {
					MainContract.Presenter presenter = getPresenter();
					presenter.connect();
				}
			} else if (!TextUtils.isEmpty(result) && result.equals("language")) {
				mTitle.setText(R.string.home_tab_main);
				mElectricityTitle.setText(R.string.main_electricity);
				// Status is taken from the live BLE state rather than the last value the presenter
				// reported.
				setConnectStatus(BleClient2.getInstance().isConnect());
				mAppliancesTitle.setText(R.string.main_appliances);
				// A fresh adapter is needed because tile names were resolved in getModels; it
				// starts without a PackAnalog, so tiles show zeros until the presenter's next
				// setData.
				mAdapter = new AppliancesAdapter(getModels());
				mRecyclerView.setAdapter(mAdapter);
			} else if (!TextUtils.isEmpty(result) && result.equals("resume")) {
				if (isMvpValid()) {
					MainContract.Presenter presenter = getPresenter();
					presenter.life("resume");
				}
			} else if (!TextUtils.isEmpty(result) && result.equals("stop")) {
				if (isMvpValid()) {
					MainContract.Presenter presenter = getPresenter();
					presenter.life("stop");
				}
			}
		}
	}

	private void toggleConnection() {
		boolean isConnect = BleClient2.getInstance().isConnect();
		// The disconnect path needs no presenter: the BLE link is closed, DataManager is cleared,
		// the status is set to not connected and a toast is shown.
		if (isConnect) {
			// 断开
			BleClient2.getInstance().disconnect();
			DataManager.getInstance().clear();
			setConnectStatus(false);
			Toast.makeText(getActivity(), R.string.main_disconnect_tip, Toast.LENGTH_SHORT).show();
		} else {
			if (isMvpValid()) {
				MainContract.Presenter presenter = getPresenter();
				presenter.connect();
			}
		}
	}


	/**
	 * 计算温度（0.1 K 转为 ℃，非正值原样返回）
	 */
	public static float calculationTemper(float temper) {
		// e.g. 2980 gives (2980 - 2730) / 10 = 25.0 and 2630 gives -10.0; 0 stays 0, so a missing
		// reading prints as zero.
		if (temper > 0) {
			temper = (temper - 2730) / 10f;
		}
		return temper;
	}


	/**
	 * Delivered on the main thread, so the view updates run there; unlike toggleConnection it only
	 * disconnects and never starts a connection.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(WriteUuidChangeEvent event) {
		Log.e("MainFragment", "首页接收到uuid 变化，断开链接事件");
		boolean isConnect = BleClient2.getInstance().isConnect();
		if (isConnect) {
			// 断开
			BleClient2.getInstance().disconnect();
			DataManager.getInstance().clear();
			setConnectStatus(false);
			Toast.makeText(getActivity(), R.string.main_disconnect_tip, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Static, so it cannot reach the fragment; the current PackAnalog is pushed in through
	 * setPackAnalog before each full rebind.
	 */
	private static class AppliancesAdapter extends BaseQuickAdapter<ItemModel, BaseViewHolder> {

		PackAnalog mPackAnalog;

		AppliancesAdapter(List<ItemModel> data) {
			super(R.layout.item_main_applicances, data);
		}

		void setPackAnalog(PackAnalog packAnalog) {
			mPackAnalog = packAnalog;
		}

		@Override
		protected void convert(BaseViewHolder helper, ItemModel item) {
			helper.setImageResource(R.id.icon, item.getIcon());
			helper.setText(R.id.name, item.getName());
			// Tile content is chosen by position in the list built by getModels, not by the item
			// itself.
			int adapterPosition = helper.getAdapterPosition();
			if (adapterPosition == 0) {
				// 电压
				float voltage = mPackAnalog == null ? 0 : mPackAnalog.getVoltage();
				if (voltage > 0) {
					voltage = voltage / 1000;
				}
				helper.setText(R.id.value, String.format("%s v", Helper.getFloat(voltage, 3, "0")));
			} else if (adapterPosition == 1) {
				// 电流
				float current = mPackAnalog == null ? 0 : mPackAnalog.getCurrent();
				// Raw current is divided by 100, e.g. -250 gives -2.5; a negative value is negated
				// and the minus written separately, so Helper.getFloat only receives a
				// non-negative number.
				if (current != 0) {
					current = current / 100;
				}
				if (current >= 0) {
					helper.setText(R.id.value, String.format("%s A", Helper.getFloat(current, 2, "0")));
				} else {
					current = 0 - current;
					helper.setText(R.id.value, String.format("-%s A", Helper.getFloat(current, 2, "0")));
				}
			} else if (adapterPosition == 2) {
				// designCapacity
				int designCapacity = mPackAnalog == null ? 0 : mPackAnalog.getDesignCapacity();
				// Capacities are scaled by 10, e.g. 2000 shows as 20000 mAh; zero or negative raw
				// values are shown unscaled, and the two tiles below follow the same rule.
				if (designCapacity > 0) {
					designCapacity = designCapacity * 10;
				}
				helper.setText(R.id.value, String.format("%s mAh", designCapacity));
			} else if (adapterPosition == 3) {
				// fullCapacity
				int fullCapacity = mPackAnalog == null ? 0 : mPackAnalog.getFullCapacity();
				if (fullCapacity > 0) {
					fullCapacity = fullCapacity * 10;
				}
				helper.setText(R.id.value, String.format("%s mAh", fullCapacity));
			} else if (adapterPosition == 4) {
				// remainCapacity
				int remainCapacity = mPackAnalog == null ? 0 : mPackAnalog.getRemainCapacity();
				if (remainCapacity > 0) {
					remainCapacity = remainCapacity * 10;
				}
				helper.setText(R.id.value, String.format("%s mAh", remainCapacity));
			} else if (adapterPosition == 5) {
				// cycleCount
				int cycleCount = mPackAnalog == null ? 0 : mPackAnalog.getCycleCount();
				helper.setText(R.id.value, String.format("%s", cycleCount));
			} else if (adapterPosition == 6) {
				// temperMin/temperMax
				float temperMin = mPackAnalog == null ? 0 : mPackAnalog.getTemperMin();
				float temperMax = mPackAnalog == null ? 0 : mPackAnalog.getTemperMax();
				temperMin = MainFragment.calculationTemper(temperMin);
				temperMax = MainFragment.calculationTemper(temperMax);
				helper.setText(R.id.value, String.format("%s~%s ℃", Helper.getFloat(temperMin, 1, "0"), Helper.getFloat(temperMax, 1, "0")));
			} else if (adapterPosition == 7) {
				// fetTemperature
				float fetTemperature = mPackAnalog == null ? 0 : mPackAnalog.getFetTemperature();
				fetTemperature = MainFragment.calculationTemper(fetTemperature);
				helper.setText(R.id.value, String.format("%s ℃", Helper.getFloat(fetTemperature, 1, "0")));
			} else if (adapterPosition == 8) {
				// internalTemperature
				float internalTemperature = mPackAnalog == null ? 0 : mPackAnalog.getInternalTemperature();
				internalTemperature = MainFragment.calculationTemper(internalTemperature);
				helper.setText(R.id.value, String.format("%s ℃", Helper.getFloat(internalTemperature, 1, "0")));
			} else if (adapterPosition == 9) {
				// cellVoltageMax
				int cellVoltageMax = mPackAnalog == null ? 0 : mPackAnalog.getCellVoltageMax();
				helper.setText(R.id.value, String.format("%s mv", cellVoltageMax));
			} else if (adapterPosition == 10) {
				// cellVoltageMin
				int cellVoltageMin = mPackAnalog == null ? 0 : mPackAnalog.getCellVoltageMin();
				helper.setText(R.id.value, String.format("%s mv", cellVoltageMin));
			} else if (adapterPosition == 11) {
				// soh
				int soh = mPackAnalog == null ? 0 : mPackAnalog.getSoh();
				// SOH is clamped like SOC, e.g. 120 shows 100% and -5 shows 0%.
				if (soh >= 100) {
					soh = 100;
				}
				if (soh < 0) {
					soh = 0;
				}
				helper.setText(R.id.value, String.format("%d%%", soh));
			}
		}
	}


}
