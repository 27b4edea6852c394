/*
 * Remembers a protocol version byte and an address byte as hex text, plus a flag showing that a
 * pair was saved. getVerAdr turns the text back into bytes with fallbacks, and setVerAdr writes
 * all three keys. isSuccess and clear use the application's context.
 */
package com.zenreno.util.sharepre;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenreno.application.BmsApplication;
import com.zenreno.ble.data.Tool;
import com.zenreno.ble.data.business.ProtocolVersion;
import com.zenreno.util.Helper;
import com.clj.fastble.utils.HexUtil;

public class VerAdrSpHelper {
    private static final String SP_NAME = "ver_adr";
    private static final String SP_KEY_FLAG = "flag";
    private static final String SP_KEY_VER = "ver";
    private static final String SP_KEY_ADR = "adr";

    private static SharedPreferences getSpData(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static ProtocolVersion getVerAdr(@NonNull Context context) {
        String ver = getSpData(context).getString(SP_KEY_VER, null);
        String adr = getSpData(context).getString(SP_KEY_ADR, null);
        // default protocol version
        byte _ver = 0x10;
        if (!TextUtils.isEmpty(ver)) {
            byte[] verBytes = HexUtil.hexStringToBytes(ver);
            if (Helper.isBytesValid(verBytes)) {
                _ver = verBytes[0];
            }
        }
        // The address falls back to 0x00 under the same rules.
        byte _adr = 0x00;
        if (!TextUtils.isEmpty(adr)) {
            byte[] adrBytes = HexUtil.hexStringToBytes(adr);
            if (Helper.isBytesValid(adrBytes)) {
                _adr = adrBytes[0];
            }
        }
        ProtocolVersion data = new ProtocolVersion();
        data.setVersion(_ver);
        data.setAddress(_adr);
        return data;
    }

    public static void setVerAdr(@NonNull Context context, ProtocolVersion data) {
        if (data != null) {
            // The flag is written only here, so isSuccess becomes true after the first save of a
            // non-null value.
            getSpData(context).edit()
                    .putString(SP_KEY_VER, Tool.byteToHexString(data.getVersion()))
                    .putString(SP_KEY_ADR, Tool.byteToHexString(data.getAddress()))
                    .putString(SP_KEY_FLAG, "success")
                    .apply();
        }
    }


    public static boolean isSuccess() {
        // Reads through the application instance, so it needs no context from the caller and sees
        // the same file as the other methods.
        return !TextUtils.isEmpty(getSpData(BmsApplication.getInstance()).getString(SP_KEY_FLAG, null));
    }

    public static void clear() {
        // Removes version, address and flag together; afterwards isSuccess is false and getVerAdr
        // returns the defaults.
        getSpData(BmsApplication.getInstance()).edit().clear().apply();
    }
}
