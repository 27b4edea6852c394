/*
 * Holds the latest PackAnalog and SystemInfo as one shared instance and mirrors each in a
 * MutableLiveData, so observers hear about every change. Each setData overload stores its object
 * and then pushes it to the matching LiveData. The getters return either the stored field or the
 * LiveData itself. clear nulls both pairs at once.
 */
package com.zenreno.model;

import androidx.lifecycle.MutableLiveData;

import com.zenreno.ble.data.business.PackAnalog;
import com.zenreno.ble.data.business.SystemInfo;

public class DataManager {
    private static volatile DataManager mInstance;
    /**
     * Kept alongside the LiveData so callers can read the value directly without observing.
     */
    private PackAnalog packAnalog;
    private MutableLiveData<PackAnalog> packAnalogLiveData = new MutableLiveData<>();
    private SystemInfo systemInfo;
    private MutableLiveData<SystemInfo> systemInfoLiveData = new MutableLiveData<>();

    private DataManager() {
    }

    /**
     * Double-checked lock; mInstance is volatile, so a reader outside the lock never sees it before
     * construction ends.
     */
    public static DataManager getInstance() {
        if (mInstance == null) {
            synchronized (DataManager.class) {
                if (mInstance == null) {
                    mInstance = new DataManager();
                }
            }
        }
        return mInstance;
    }

    public void setData(PackAnalog packAnalog) {
        this.packAnalog = packAnalog;
        // LiveData.setValue must run on the main thread, so every setData and clear call has to
        // come from it.
        packAnalogLiveData.setValue(packAnalog);
    }

    public void setData(SystemInfo systemInfo) {
        this.systemInfo = systemInfo;
        systemInfoLiveData.setValue(systemInfo);
    }

    public PackAnalog getPackAnalog() {
        return packAnalog;
    }

    public SystemInfo getSystemInfo() {
        return systemInfo;
    }

    public MutableLiveData<PackAnalog> getAnalogLiveData() {
        return packAnalogLiveData;
    }

    public MutableLiveData<SystemInfo> getSystemInfoLiveData() {
        return systemInfoLiveData;
    }

    /**
     * Observers of both LiveData objects receive null from this, so they must handle a null value.
     */
    public void clear() {
        this.packAnalog = null;
        packAnalogLiveData.setValue(null);
        this.systemInfo = null;
        systemInfoLiveData.setValue(null);
    }
}
