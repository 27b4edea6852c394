/*
 * Runs the main screen's BLE session. start requests permissions and Bluetooth enable, then calls
 * connect. connect clears cached data and opens the saved device through BleClient2. The link is
 * reported connected only after a 0xA0 reply, whose parsed result VerAdrSpHelper stores. request
 * then sends 0xB0, stores the parsed PackAnalog in DataManager, and startTimer schedules the next
 * request 2000 ms later. This loop stops when life leaves "resume", baseSuccess is false, the view
 * detaches, or release runs. Data reaches the view through DataManager's LiveData, which
 * initLiveData observes.
 */
package com.zenreno.mvp.presenter;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.zenreno.R;
import com.zenreno.ble.BleClient2;
import com.zenreno.ble.BleHelper;
import com.zenreno.ble.data.RequestData;
import com.zenreno.ble.data.ResponseData;
import com.zenreno.ble.data.business.Device;
import com.zenreno.ble.data.business.PackAnalog;
import com.zenreno.ble.data.business.Parser;
import com.zenreno.diaog.LoadingDialog;
import com.zenreno.model.DataManager;
import com.zenreno.mvp.contract.MainContract;
import com.zenreno.util.sharepre.DeviceSpHelper;
import com.zenreno.util.sharepre.VerAdrSpHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class MainPresenter extends MainContract.Presenter {

    /**
     * The pending delay before the next poll; stopTimer disposes it and sets it to null.
     */
    private Disposable mTimerDisposable;
    /**
     * Set to false by any life value other than "resume"; request then returns without sending,
     * which halts the loop.
     */
    private boolean mInLife = true;
    private boolean mConnecting;

    public MainPresenter(MainContract.View view) {
        super(view);
    }

    @Override
    public void start() {
        //先获取权限，再开启蓝牙，然后连接
        getCompositeDisposable().add(BleHelper.requestPermissions(getActivity())
                .filter(granted -> granted)
                .flatMap(granted -> BleHelper.requestEnable(getActivity()))
                .filter(enabled -> enabled)
                .subscribe(enabled -> {
                    connect();
                }, Throwable::printStackTrace));

        // Runs right after the permission chain is subscribed, without waiting for it, so the
        // observer is in place before data arrives.
        initLiveData();
    }

    @Override
    public void connect() {
        mConnecting = true;
        // Cancels any pending poll so the old loop sends nothing during the reconnect.
        stopTimer();
        Device lastConnectDevice = DeviceSpHelper.getDevice(getActivity());

        // Cached readings and the VerAdrSpHelper value are wiped before every attempt, so
        // observers see null until fresh data arrives.
        DataManager.getInstance().clear();
        VerAdrSpHelper.clear();

        // With no valid saved device, the attempt ends here, before any dialog or BLE call.
        if (!lastConnectDevice.isValid()){
            mConnecting = false;
            if (isViewAttached()){
                getView().setConnectStatus(false);
                getView().toast(getActivity().getString(R.string.comm_no_device_tip));
            }
            return;
        }
        LoadingDialog.build(getActivity()).show(getActivity().getString(R.string.comm_connecting));
        BleClient2.getInstance().setConnectCallback(new BleClient2.ConnectCallback() {
            @Override
            public void onConnectSuccess() {
                // Connection success alone isn't reported; the dialog stays up until the 0xA0
                // request answers.
                requestVERADR();
            }

            @Override
            public void onConnectFail() {
                LoadingDialog.dis();
                mConnecting = false;
                if (isViewAttached()){
                    getView().setConnectStatus(false);
                    getView().toast(getActivity().getString(R.string.comm_connect_fail));
                    BleClient2.getInstance().disconnect();
                }
            }
        }).connect();
    }

    private void requestVERADR(){
        BleClient2.getInstance().addRequestData(RequestData.makeData((byte) 0xA0, (byte) 0, new byte[]{}), new BleClient2.ReqCallback() {
            @Override
            public void success(ResponseData data) {
                LoadingDialog.dis();
                VerAdrSpHelper.setVerAdr(getActivity(), Parser.parserA000(data));
                if (isViewAttached()){
                    getView().setConnectStatus(true);
                    getView().toast(getActivity().getString(R.string.comm_connect_success));
                    // Polling begins only after a successful 0xA0 reply and only while the view is
                    // attached.
                    request();
                }
                // Cleared even when the view has detached, so the flag never stays stuck on true
                // after a reply.
                mConnecting = false;
            }

            @Override
            public void fail() {
                LoadingDialog.dis();
                mConnecting = false;
                if (isViewAttached()){
                    getView().setConnectStatus(false);
                    getView().toast(getActivity().getString(R.string.comm_connect_fail));
                    BleClient2.getInstance().disconnect();
                }
            }
        });
    }

    private void initLiveData() {
        MutableLiveData<PackAnalog> liveData = DataManager.getInstance().getAnalogLiveData();
        // The LiveData lives in a singleton, so observers this activity added earlier are removed
        // first; otherwise a repeated start would add a second one.
        if (liveData.hasObservers()) {
            liveData.removeObservers((LifecycleOwner) getActivity());
        }
        // Bound to the activity's lifecycle, so updates arrive only while it is at least started,
        // and the latest value is redelivered when it becomes active again.
        liveData.observe((LifecycleOwner) getActivity(), info -> {
            if (isViewAttached()){
                getView().setData(info);
            }
        });
    }

    @Override
    public void request() {
        // Drops any queued timer so this call is the one that continues the loop.
        stopTimer();
        if (!mInLife){
            return;
        }
        // Without baseSuccess nothing is sent and no callback restarts the timer, so polling stops
        // here.
        if (!BleClient2.getInstance().baseSuccess()){
            return;
        }
        BleClient2.getInstance().addRequestData(RequestData.makeData((byte) 0xB0, (byte) 0, new byte[]{}), new BleClient2.ReqCallback() {
            @Override
            public void success(ResponseData data) {
                if (isViewAttached()){
                    // When the view is detached, both storing and startTimer are skipped, which
                    // ends the loop.
                    DataManager.getInstance().setData(Parser.parserB000(data));
                    startTimer();
                }
            }

            @Override
            public void fail() {
                if (isViewAttached()){
                    // The view's status follows the actual link. Cached data is cleared only when
                    // the link is down, and a retry is scheduled either way.
                    boolean isConnected = BleClient2.getInstance().isConnect();
                    getView().setConnectStatus(isConnected);
                    if (!isConnected){
                        DataManager.getInstance().clear();
                    }
                    startTimer();
                }
            }
        });
    }

    @Override
    public void life(String life) {
        // Any value but "resume" pauses polling; a pending timer still fires, but request stops
        // early.
        mInLife = TextUtils.equals("resume", life);
        if (mInLife){
            // Resuming restarts the loop by scheduling a request 2000 ms out.
            startTimer();
        }
        Log.e("MainPresenter", "mInLife:" + mInLife);
    }

    private void stopTimer() {
        if (mTimerDisposable != null && !mTimerDisposable.isDisposed()) {
            mTimerDisposable.dispose();
        }
        // Set to null after disposal so later checks see that no timer is pending.
        mTimerDisposable = null;
    }

    private void startTimer() {
        if (!BleClient2.getInstance().baseSuccess()){
            return;
        }
        // Emits a single value after 2000 ms; observeOn delivers it on the Android main thread, so
        // request runs there.
        Observable.just(1).delay(2000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Captured here so stopTimer can cancel the delay before it fires.
                        mTimerDisposable = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        stopTimer();
                        request();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error also schedules the next request, so a failed delay doesn't end
                        // the loop.
                        stopTimer();
                        request();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void release() {
        // The parent cleanup runs first; then the timer is cancelled and BleClient2 stopped, so no
        // further poll is sent.
        super.release();
        stopTimer();
        BleClient2.getInstance().stop();
    }
}
