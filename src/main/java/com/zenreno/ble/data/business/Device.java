/*
 * Holds a board's name and MAC and is Parcelable, so it can travel in an Intent or Bundle.
 * writeToParcel writes name then MAC, and the Parcel constructor reads them back in that same
 * order. Adding or reordering a field means changing both in step.
 */
package com.zenreno.ble.data.business;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A BMS board picked by the user: its name and MAC.
 */
public class Device implements Parcelable {
    private String name;
    private String mac;

    public Device() {
    }

    public Device(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * A device needs both a name and a MAC.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(mac);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in Device(Parcel).
        dest.writeString(name);
        dest.writeString(mac);
    }

    protected Device(Parcel in) {
        this.name = in.readString();
        this.mac = in.readString();
    }

    /**
     * Android finds this CREATOR by its name when unparcelling, so the field has to keep that
     * name.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
