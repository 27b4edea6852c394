/*
 * Holds the raw status bytes read from a device, split into ten arrays in four groups (protection,
 * system, error, warning), and turns them into display rows. Setters store each array, and
 * getAdapterData then uses a Context to look up label strings and pair each used byte with its
 * label as an IntegerModel. Each group becomes one StatusItem, added in the fixed order
 * protection, system, error, warning. A group is left out when none of its arrays passes its
 * length test, so the result holds zero to four items. toString prints all ten arrays for logging.
 */
package com.zenreno.ble.data.business;

import android.content.Context;

import com.zenreno.R;
import com.zenreno.model.IntegerModel;
import com.zenreno.model.StatusItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PF键状态的业务类,原始数据分割成为多个分类
 *
 */

public class PFStatus {
    /**
     * Each field is one slice of the raw status. Null means the slice was not set, and
     * getAdapterData skips any slice whose length does not match the test it applies to that
     * slice.
     */
    private byte[] protection0, protection1;
    private byte[] system0, system1;
    /**
     * error3 is read only at index 0, while error0 to error2 must hold exactly 8 bytes to be
     * shown.
     */
    private byte[] error0, error1, error2, error3;
    private byte[] warning0, warning1;

    public PFStatus() {
    }

    public byte[] getProtection0() {
        return protection0;
    }

    /**
     * The setter keeps the caller's array reference without copying, so later changes to that
     * array show up in getAdapterData and toString; the same holds for every setter here.
     */
    public void setProtection0(byte[] protection0) {
        this.protection0 = protection0;
    }

    public byte[] getProtection1() {
        return protection1;
    }

    public void setProtection1(byte[] protection1) {
        this.protection1 = protection1;
    }

    public byte[] getSystem0() {
        return system0;
    }

    public void setSystem0(byte[] system0) {
        this.system0 = system0;
    }

    public byte[] getSystem1() {
        return system1;
    }

    public void setSystem1(byte[] system1) {
        this.system1 = system1;
    }

    public byte[] getError0() {
        return error0;
    }

    public void setError0(byte[] error0) {
        this.error0 = error0;
    }

    public byte[] getError1() {
        return error1;
    }

    public void setError1(byte[] error1) {
        this.error1 = error1;
    }

    public byte[] getError2() {
        return error2;
    }

    public void setError2(byte[] error2) {
        this.error2 = error2;
    }

    public byte[] getError3() {
        return error3;
    }

    public void setError3(byte[] error3) {
        this.error3 = error3;
    }

    public byte[] getWarning0() {
        return warning0;
    }

    public void setWarning0(byte[] warning0) {
        this.warning0 = warning0;
    }

    public byte[] getWarning1() {
        return warning1;
    }

    public void setWarning1(byte[] warning1) {
        this.warning1 = warning1;
    }

    /**
     * Builds the list for the status adapter. For each group it first checks whether any of its
     * arrays has exactly 8 bytes. Only then does it create a StatusItem named from a string
     * resource and append one IntegerModel per used byte, in array order, taking labels from a
     * parallel name array. Example: an 8-byte protection0 with protection1 null gives a one-item
     * list whose item holds 8 subs.
     */
    public List<StatusItem> getAdapterData(Context context) {
        List<StatusItem> list = new ArrayList<>();
        // && binds tighter than ||, so this reads as (protection0 usable) or (protection1 usable);
        // the item is added even when only one of the two arrays can be shown.
        if (protection0 != null && protection0.length == 8 || protection1 != null && protection1.length == 8) {
            StatusItem statusItem = new StatusItem();
            statusItem.setName(context.getString(R.string.status_pro_name));
            if (protection0 != null && protection0.length == 8) {
                String[] pNames = {
                        context.getString(R.string.status_pro_dtgy),
                        context.getString(R.string.status_pro_dtgf),
                        context.getString(R.string.status_pro_zygy),
                        context.getString(R.string.status_pro_zygf),
                        context.getString(R.string.status_pro_cdgl),
                        context.getString(R.string.status_pro_fdgl),
                        context.getString(R.string.status_pro_fddl),
                        context.getString(R.string.status_pro_cdqgy)};
                // len is 8 here because of the test above, which keeps pNames[i] within its 8
                // entries.
                for (int i = 0, len = protection0.length; i < len; i++) {
                    IntegerModel integerModel = new IntegerModel(protection0[i], pNames[i]);
                    statusItem.getSubs().add(integerModel);
                }
            }
            // protection1 labels follow the protection0 ones in the same item, so with both arrays
            // valid the item holds 16 subs in that order.
            if (protection1 != null && protection1.length == 8) {
                String[] pNames = {context.getString(R.string.status_pro_cdgw),
                        context.getString(R.string.status_pro_fdgw),
                        context.getString(R.string.status_pro_cddw),
                        context.getString(R.string.status_pro_fddw),
                        context.getString(R.string.status_pro_mosgw),
                        context.getString(R.string.status_pro_hjgw),
                        context.getString(R.string.status_pro_hjdw),
                        context.getString(R.string.status_cdfd)};
                for (int i = 0, len = protection1.length; i < len; i++) {
                    IntegerModel integerModel = new IntegerModel(protection1[i], pNames[i]);
                    statusItem.getSubs().add(integerModel);
                }
            }
            list.add(statusItem);
        }

        // The group opens only when system0 or system1 has exactly 8 bytes. A system1 shorter than
        // 8 with system0 unusable adds no system item, even though the inner test below accepts 3
        // bytes.
        if (system0 != null && system0.length == 8 || system1 != null && system1.length == 8) {
            StatusItem statusItem = new StatusItem();
            statusItem.setName(context.getString(R.string.status_system_name));
            if (system0 != null && system0.length == 8) {
                String[] sNames = {
                        context.getString(R.string.status_system_0),
                        context.getString(R.string.status_system_1),
                        context.getString(R.string.status_system_2),
                        context.getString(R.string.status_system_3),
                        context.getString(R.string.status_system_4),
                        context.getString(R.string.status_system_5),
                        context.getString(R.string.status_system_6),
                        context.getString(R.string.status_system_7)};
                for (int i = 0; i < 8; i++) {
                    IntegerModel integerModel = new IntegerModel(system0[i], sNames[i]);
                    statusItem.getSubs().add(integerModel);
                }
            }

            // Only the first three bytes of system1 have labels, so bytes after index 2 are not
            // shown. Example: 8-byte system0 and system1 give 8 + 3 = 11 subs.
            if (system1 != null && system1.length >= 3) {
                String[] sNames = {
                        context.getString(R.string.status_system_8),
                        context.getString(R.string.status_system_9),
                        context.getString(R.string.status_system_10)};
                for (int i = 0; i < 3; i++) {
                    IntegerModel integerModel = new IntegerModel(system1[i], sNames[i]);
                    statusItem.getSubs().add(integerModel);
                }
            }
            list.add(statusItem);
        }

        // The error group opens when any of its four arrays has exactly 8 bytes; error3 alone
        // opens it only at that length, although its inner test accepts any non-empty array.
        if (error0 != null && error0.length == 8 || error1 != null && error1.length == 8
                || error2 != null && error2.length == 8 || error3 != null && error3.length == 8) {
            StatusItem statusItem = new StatusItem();
            statusItem.setName(context.getString(R.string.status_error_name));
            if (error0 != null && error0.length == 8) {
                // The empty string at index 3 keeps the later labels lined up with their byte
                // positions; that position is skipped in the loop below.
                String[] eNames = {context.getString(R.string.status_error_0),
                        context.getString(R.string.status_error_1),
                        context.getString(R.string.status_error_2),
                        "",
                        context.getString(R.string.status_error_4),
                        context.getString(R.string.status_error_5),
                        context.getString(R.string.status_error_6),
                        context.getString(R.string.status_error_7)};
                for (int i = 0; i < 8; i++) {
                    // Byte 3 of error0 is not shown, so a valid error0 adds 7 subs, not 8.
                    if (i == 3) {
                        continue;
                    }
                    IntegerModel integerModel = new IntegerModel(error0[i], eNames[i]);
                    statusItem.getSubs().add(integerModel);
                }
            }
            if (error1 != null && error1.length == 8) {
                String[] eNames = {
                        context.getString(R.string.status_error_8),
                        context.getString(R.string.status_error_9),
                        context.getString(R.string.status_error_10),
                        context.getString(R.string.status_error_11),
                        context.getString(R.string.status_error_12),
                        context.getString(R.string.status_error_13),
                        context.getString(R.string.status_error_14),
                        context.getString(R.string.status_error_15)};
                for (int i = 0; i < 8; i++) {
                    IntegerModel integerModel = new IntegerModel(error1[i], eNames[i]);
                    statusItem.getSubs().add(integerModel);
                }
            }
            if (error2 != null && error2.length == 8) {
                String[] eNames = {
                        context.getString(R.string.status_error_16),
                        context.getString(R.string.status_error_17),
                        context.getString(R.string.status_error_18),
                        context.getString(R.string.status_error_19),
                        context.getString(R.string.status_error_20),
                        context.getString(R.string.status_error_21),
                        context.getString(R.string.status_error_22),
                        context.getString(R.string.status_error_23)};
                for (int i = 0; i < 8; i++) {
                    IntegerModel integerModel = new IntegerModel(error2[i], eNames[i]);
                    statusItem.getSubs().add(integerModel);
                }
            }

            // Only error3[0] is read, with the single label. With error0 to error3 all holding 8
            // bytes, the item ends with 7 + 8 + 8 + 1 = 24 subs.
            if (error3 != null && error3.length > 0) {
                String[] eNames = {
                        context.getString(R.string.status_error_24)};
                for (int i = 0; i < 1; i++) {
                    IntegerModel integerModel = new IntegerModel(error3[i], eNames[i]);
                    statusItem.getSubs().add(integerModel);
                }
            }
            list.add(statusItem);
        }

        // The warning group opens only on an 8-byte warning0 or warning1.
        if (warning0 != null && warning0.length == 8 || warning1 != null && warning1.length == 8) {
            StatusItem statusItem = new StatusItem();
            statusItem.setName(context.getString(R.string.status_warning_name));
            // Inside the group warning0 needs at least 6 bytes, and only its first six are
            // labelled, so bytes 6 and 7 of an 8-byte warning0 are not shown. An 8-byte warning0
            // plus an 8-byte warning1 give 6 + 8 = 14 subs.
            if (warning0 != null && warning0.length >= 6) {
                String[] wNames = {
                        context.getString(R.string.status_warning_0),
                        context.getString(R.string.status_warning_1),
                        context.getString(R.string.status_warning_2),
                        context.getString(R.string.status_warning_3),
                        context.getString(R.string.status_warning_4),
                        context.getString(R.string.status_warning_5)};
                for (int i = 0; i < 6; i++) {
                    IntegerModel integerModel = new IntegerModel(warning0[i], wNames[i]);
                    statusItem.getSubs().add(integerModel);
                }
            }
            if (warning1 != null && warning1.length == 8) {
                String[] wNames = {
                        context.getString(R.string.status_warning_6),
                        context.getString(R.string.status_warning_7),
                        context.getString(R.string.status_warning_8),
                        context.getString(R.string.status_warning_9),
                        context.getString(R.string.status_warning_10),
                        context.getString(R.string.status_warning_11),
                        context.getString(R.string.status_warning_12),
                        context.getString(R.string.status_warning_13)};
                for (int i = 0; i < 8; i++) {
                    IntegerModel integerModel = new IntegerModel(warning1[i], wNames[i]);
                    statusItem.getSubs().add(integerModel);
                }
            }

            list.add(statusItem);
        }
        // A group with no usable array is absent rather than empty, so the result is an empty list
        // when every field is null.
        return list;
    }

    /**
     * Arrays.toString writes "null" for an unset array instead of throwing, so this works on a
     * partly filled object.
     */
    @Override
    public String toString() {
        return "PFStatus{" +
                "protection0=" + Arrays.toString(protection0) +
                ", protection1=" + Arrays.toString(protection1) +
                ", system0=" + Arrays.toString(system0) +
                ", system1=" + Arrays.toString(system1) +
                ", error0=" + Arrays.toString(error0) +
                ", error1=" + Arrays.toString(error1) +
                ", error2=" + Arrays.toString(error2) +
                ", error3=" + Arrays.toString(error3) +
                ", warning0=" + Arrays.toString(warning0) +
                ", warning1=" + Arrays.toString(warning1) +
                '}';
    }
}
