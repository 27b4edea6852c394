/*
 * Holds an int value and a help string as a Parcelable, so it can travel inside a Parcel.
 * writeToParcel and the Parcel constructor must write and read the two fields in the same order:
 * value first, then help.
 */
package com.zenreno.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IntegerModel implements Parcelable {

    private int value;
    private String help;

    public IntegerModel() {

    }

    public IntegerModel(int value, String help) {
        this.value = value;
        this.help = help;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.value);
        dest.writeString(this.help);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them; swapping the two reads would load
     * the wrong data.
     */
    protected IntegerModel(Parcel in) {
        this.value = in.readInt();
        this.help = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<IntegerModel> CREATOR = new Parcelable.Creator<IntegerModel>() {
        @Override
        public IntegerModel createFromParcel(Parcel source) {
            return new IntegerModel(source);
        }

        @Override
        public IntegerModel[] newArray(int size) {
            return new IntegerModel[size];
        }
    };
}
