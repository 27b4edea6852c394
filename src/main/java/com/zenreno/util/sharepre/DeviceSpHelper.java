/*
 * Keeps the name and MAC of one remembered BLE device in a private preferences file. Every save
 * replaces whatever was stored before.
 */
package com.zenreno.util.sharepre;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenreno.ble.data.business.Device;
import com.clj.fastble.data.BleDevice;

public class DeviceSpHelper {
    private static final String SP_NAME = "device_info";
    private static final String SP_KEY_DEVICE_NAME = "device_name";
    private static final String SP_KEY_DEVICE_MAC = "device_mac";

    private static SharedPreferences getSpData(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static Device getDevice(@NonNull Context context) {
        // Always returns a Device object, whose name and MAC are null when nothing is saved.
        Device data = new Device();
        data.setName(getSpData(context).getString(SP_KEY_DEVICE_NAME, null));
        data.setMac(getSpData(context).getString(SP_KEY_DEVICE_MAC, null));
        return data;
    }

    public static void setDevice(@NonNull Context context, BleDevice data) {
        // The clear runs first, so a null device, or one missing its name or MAC, leaves nothing
        // saved. The in-memory values update at each apply, so the second edit lands after the
        // clear.
        getSpData(context).edit().clear().apply();
        if (data != null && !TextUtils.isEmpty(data.getMac()) && !TextUtils.isEmpty(data.getName())) {
            getSpData(context).edit()
                    .putString(SP_KEY_DEVICE_NAME, data.getName())
                    .putString(SP_KEY_DEVICE_MAC, data.getMac())
                    .apply();
        }
    }


    /**
     * Follows the same rules as the BleDevice overload, for a device given as the app's own Device
     * type.
     */
    public static void setDevice(@NonNull Context context, Device data) {
        getSpData(context).edit().clear().apply();
        if (data != null && !TextUtils.isEmpty(data.getMac()) && !TextUtils.isEmpty(data.getName())) {
            getSpData(context).edit()
                    .putString(SP_KEY_DEVICE_NAME, data.getName())
                    .putString(SP_KEY_DEVICE_MAC, data.getMac())
                    .apply();
        }
    }

    public static void clearDevice(Context context) {
        getSpData(context).edit().clear().apply();
    }
}
