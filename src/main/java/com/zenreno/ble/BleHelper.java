/*
 * Wraps Bluetooth readiness checks and requests as RxJava Observables for an Activity. check()
 * first tests both location permissions and, only if they are granted, whether the default adapter
 * is on, then emits a single Const.Ble_Status code. requestPermissions and requestEnable ask the
 * user and emit the outcome as a Boolean.
 */
package com.zenreno.ble;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.zenreno.util.avoid.AvoidOnResult;
import com.zenreno.util.rxpermissions.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class BleHelper {
    // 定位权限和bluetooth开启都通过才能进行后续
    public static Observable<Integer> check(Activity activity) {
        // Emits NO_PERMISSION without looking at the adapter. It emits UNENABLE when permissions
        // are granted but the adapter is off or missing, and ENABLE otherwise.
        return hasPermissions(activity)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(hasPermission->!hasPermission?Const.Ble_Status.NO_PERMISSION:Const.Ble_Status.ENABLE)
                .flatMap(status->{
                    if(status==Const.Ble_Status.ENABLE){
                        return hasEnable().map(hasEnable->!hasEnable?Const.Ble_Status.UNENABLE:Const.Ble_Status.ENABLE);
                    }else{
                        return Observable.create(e->{
                            e.onNext(status);
                            e.onComplete();
                        });
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    // 申请 需要的权限
    public static Observable<Boolean> requestPermissions(Activity activity) {
        // Both location permissions are requested together, matching the pair that hasPermissions
        // checks.
        String[] permissions = { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION };

        return new RxPermissions(activity).request(permissions);
    }

    public static Observable<Boolean> requestEnable(Activity activity) {
        // Emits true only when the result code of the enable request is RESULT_OK, then completes.
        return Observable.create(e -> {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            AvoidOnResult avoidOnResult = new AvoidOnResult(activity);
            avoidOnResult.startForResult(enableBtIntent,(requestCode,resultCode,data)->{
                e.onNext(resultCode == Activity.RESULT_OK);
                e.onComplete();
            });

        });
    }

    public static Observable<Boolean> hasPermissions(Activity activity) {
        // Permissions are read when hasPermissions is called, not at subscription, so a later
        // subscriber sees the earlier state.
        boolean hasPermissions = new RxPermissions(activity).isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
                && new RxPermissions(activity).isGranted(Manifest.permission.ACCESS_FINE_LOCATION);

        return Observable.create(e -> {
            e.onNext(hasPermissions);
            e.onComplete();
        });
    }

    public static Observable<Boolean> hasEnable() {
        // A device with no Bluetooth adapter reports false, the same as one that is switched off.
        // As in hasPermissions, the state is read at call time.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            return Observable.create(e -> {
                e.onNext(true);
                e.onComplete();
            });
        }else{
            return Observable.create(e -> {
                e.onNext(false);
                e.onComplete();
            });
        }
    }

}
