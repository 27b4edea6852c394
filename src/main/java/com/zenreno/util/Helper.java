/*
 * Static helpers used across the app: fallbacks for null or empty strings, presence checks for
 * lists and byte arrays, compact float formatting, an ascending integer sort, and a dialog that
 * cannot be dismissed and sends the user back to the home screen to reconnect.
 */
package com.zenreno.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import com.zenreno.HomeActivity;
import com.zenreno.R;
import com.zenreno.diaog.MsgDialog;

import java.util.Collections;
import java.util.List;

public class Helper {
    /**
     * A null or empty string both yield "--".
     */
    public static String getSafeString(String str) {
        return getSafeString(str, "--");
    }

    public static String getSafeString(String str, String fallback) {
        if (TextUtils.isEmpty(str)) {
            return fallback;
        } else {
            return str;
        }
    }

    public static String getSafeStringOrEmpty(String str) {
        return getSafeString(str, "");
    }

    public static void setImageTint(ImageView iv, int color) {
        iv.setColorFilter(color);
    }

    public static boolean isListValid(List list) {
        return list != null && list.size() > 0;
    }

    public static boolean isBytesValid(byte[] bytes) {
        return bytes != null && bytes.length > 0;
    }

    public static String getFloat(float f) {
        return getFloat(f, 1, "0.0");
    }

    /**
     * Non-positive values return def unchanged. Whole numbers print with no decimals, and other
     * values use length decimal places. With length 1 and a dot as decimal separator, 3.0f gives
     * "3" and 2.47f gives "2.5".
     */
    public static String getFloat(float f, int length, String def) {
        if (f <= 0) {
            return def;
        }
        int i = (int) f;
        if (f - i > 0) {
            return String.format("%." + length + "f", f);
        } else {
            return i + "";
        }
    }

    public static void sortAsc(List<Integer> datas) {
        if (!isListValid(datas)) {
            return;
        }
        // isListValid already skips null and empty lists. The comparator orders smaller values
        // first, so [5, 1, 3] becomes [1, 3, 5].
        Collections.sort(datas, (o1, o2) -> sortInt(o1, o2, true));
    }

    private static int sortInt(int i1, int i2, boolean asc) {
        if (i1 < i2)
            return asc ? -1 : 1;
        else if (i1 > i2) {
            return asc ? 1 : -1;
        } else {
            return 0;
        }
    }

    /**
     * The back key and touches outside the dialog cannot close it, so its button is the only way
     * out.
     */
    public static void showConnectDialog(Context context) {
        MsgDialog msg = new MsgDialog(context);
        msg.setMsg(context.getString(R.string.connect_dis));
        msg.setOk(context.getString(R.string.connect_btn));
        msg.getMsgView().setGravity(Gravity.CENTER);
        msg.setCancelable(false);
        msg.setCanceledOnTouchOutside(false);
        msg.setBtnClickListener(new MsgDialog.BtnClickCallBack() {
            @Override
            public void ok() {
                Intent intent = new Intent(context, HomeActivity.class);
                intent.putExtra("t_extra_result", "connect");
                // NEW_TASK allows the start from a context that is not an activity. CLEAR_TOP
                // brings an existing HomeActivity to the front and closes the screens above it.
                // The "connect" value goes under the same key that MoreFragment reads for
                // "language".
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);

            }
        });
        msg.show();
    }

}
