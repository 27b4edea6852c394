/*
 * Keeps a static reference to the running Application and configures the app at creation: a global
 * RxJava error handler, the BleManager singleton and the language lifecycle callbacks. BLE links
 * are torn down at termination, and a process-wide auth flag is held here.
 */
package com.zenreno.application;

import android.app.Application;
import android.util.Log;

import com.zenreno.util.language.MultiLanguageUtils;
import com.clj.fastble.BleManager;

import io.reactivex.plugins.RxJavaPlugins;

public class BmsApplication extends Application {

    private static final String TAG = "BmsApplication";
    private static BmsApplication mAPP;
    /**
     * Static, so every caller of isAuth and setAuth shares one flag, and it starts as false each
     * time the process starts.
     */
    private static boolean mAuth = false;

    public static BmsApplication getInstance() {
        return mAPP;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mAPP = this;

        Log.e(TAG, "BMS APP onCreate");

        // An error RxJava cannot deliver, for example one raised after disposal, is only printed
        // here instead of crashing the app.
        RxJavaPlugins.setErrorHandler(Throwable::printStackTrace);

        initFastBle();

        initLanguage();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        Log.e(TAG, "BMS APP onTerminate");

        releaseFastBle();
    }

    private void initFastBle() {

        // getInstance() returns mAPP, so this call must stay after mAPP is assigned in onCreate.
        BleManager.getInstance().init(getInstance());

        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(3, 5000)
                .setSplitWriteNum(20)
                .setConnectOverTime(10000)
                .setOperateTimeout(5000);
    }

    private void releaseFastBle() {
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    private void initLanguage() {
        // 注册 Activity 生命周期监听
        registerActivityLifecycleCallbacks(MultiLanguageUtils.callbacks);
    }

    public boolean isAuth() {
        return mAuth;
    }

    public void setAuth(boolean auth) {
        mAuth = auth;
    }

}
