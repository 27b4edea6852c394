/*
 * Represents one entry of a test record: a date string, a voltage and current, three IntegerModel
 * lists for the warning, protection and unrecoverable states, and two hex strings. It is
 * Parcelable so it can be passed between Android components, and writeToParcel and the Parcel
 * constructor must handle the fields in the same order. The three text methods join the help texts
 * of a list into one display line.
 */
package com.zenreno.ble.data.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenreno.model.IntegerModel;
import com.zenreno.util.Helper;

import java.util.List;

/**
 * 检测记录的条目
 *
 */

public class RecordItem implements Parcelable {
    /**
     * statusHex and dataHex are not written to the parcel, so they are null after a parcel round trip.
     */
    private String statusHex;
    private String dataHex;
    private String date;//日期时间
    private int voltage;//电压
    private int current;//电流
    private List<IntegerModel> warning;//报警状态
    private List<IntegerModel> protect;//保护状态
    private List<IntegerModel> error;//不可恢复状态

    public RecordItem() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public List<IntegerModel> getWarning() {
        return warning;
    }

    public void setWarning(List<IntegerModel> warning) {
        this.warning = warning;
    }

    public List<IntegerModel> getProtect() {
        return protect;
    }

    public void setProtect(List<IntegerModel> protect) {
        this.protect = protect;
    }

    public List<IntegerModel> getError() {
        return error;
    }

    public void setError(List<IntegerModel> error) {
        this.error = error;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in RecordItem(Parcel): date, voltage, current,
        // then the warning, protect and error lists. A new field has to go at the same place in
        // both.
        dest.writeString(date);
        dest.writeInt(voltage);
        dest.writeInt(current);
        dest.writeTypedList(warning);
        dest.writeTypedList(protect);
        dest.writeTypedList(error);
    }

    public static final Creator<RecordItem> CREATOR = new Creator<RecordItem>() {
        @Override
        public RecordItem createFromParcel(Parcel source) {
            return new RecordItem(source);
        }

        @Override
        public RecordItem[] newArray(int size) {
            return new RecordItem[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them, and rebuilds the three
     * lists through IntegerModel.CREATOR.
     */
    protected RecordItem(Parcel in) {
        this.date = in.readString();
        this.voltage = in.readInt();
        this.current = in.readInt();
        this.warning = in.createTypedArrayList(IntegerModel.CREATOR);
        this.protect = in.createTypedArrayList(IntegerModel.CREATOR);
        this.error = in.createTypedArrayList(IntegerModel.CREATOR);
    }

    /**
     * Returns null, not an empty string, when Helper.isListValid rejects the list. Otherwise it
     * joins the help texts with "、" between them and none before the first; help texts "A", "B",
     * "C" give "A、B、C".
     */
    public String getWarningText() {
        if (!Helper.isListValid(warning))
            return null;
        String s = "";
        for (int i = 0, len = warning.size(); i < len; i++) {
            IntegerModel m = warning.get(i);
            if (i != 0) {
                s += String.format("、%s", m.getHelp());
            } else {
                s += m.getHelp();
            }
        }
        return s;
    }

    /**
     * Uses the same joining rule and null return as getWarningText, applied to the protect list.
     */
    public String getProtectText() {
        if (!Helper.isListValid(protect))
            return null;
        String s = "";
        for (int i = 0, len = protect.size(); i < len; i++) {
            IntegerModel m = protect.get(i);
            if (i != 0) {
                s += String.format("、%s", m.getHelp());
            } else {
                s += m.getHelp();
            }
        }
        return s;
    }

    /**
     * Uses the same joining rule and null return, applied to the error list.
     */
    public String getErrorText() {
        if (!Helper.isListValid(error))
            return null;
        String s = "";
        for (int i = 0, len = error.size(); i < len; i++) {
            IntegerModel m = error.get(i);
            if (i != 0) {
                s += String.format("、%s", m.getHelp());
            } else {
                s += m.getHelp();
            }
        }
        return s;
    }

    public String getStatusHex() {
        return statusHex;
    }

    public void setStatusHex(String statusHex) {
        this.statusHex = statusHex;
    }

    public String getDataHex() {
        return dataHex;
    }

    public void setDataHex(String dataHex) {
        this.dataHex = dataHex;
    }
}
