/*
 * Offers a bottom sheet with two write UUID choices and a cancel row. Tapping fee1 reports
 * Const.UUID.UUID_WRITE2 and tapping fee2 reports Const.UUID.UUID_WRITE to the callback set in
 * show, and either tap then dismisses the dialog. show highlights whichever option matches
 * Const.WRITE_UUID.
 */
package com.zenreno.diaog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenreno.R;
import com.zenreno.ble.Const;
import com.zenreno.util.PixelUtil;

public class WriteUuidsDialog extends Dialog {

    public WriteUuidsDialog(Context context) {
        super(context, R.style.BaseDialogTheme_AlertMenuDialog);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.dialog_write_uuids);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = PixelUtil.getScreenWidth(getContext());
        getWindow().setAttributes(params);

        mFee1Tv = findViewById(R.id.fee1);
        // The callback is read at tap time, so it is null if the dialog was shown through plain
        // show(); in that case the tap only dismisses the dialog.
        mFee1Tv.setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onUUidChoice(Const.UUID.UUID_WRITE2);
            }
            dismiss();
        });

        mFee2Tv = findViewById(R.id.fee2);
        mFee2Tv.setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.onUUidChoice(Const.UUID.UUID_WRITE);
            }
            dismiss();
        });

        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
    }

    OnUUidChoiceCallback mCallback;
    TextView mFee1Tv, mFee2Tv;

    public void show(OnUUidChoiceCallback callback) {
        this.mCallback = callback;
        // The highlight color goes to the row whose UUID equals Const.WRITE_UUID; if neither row
        // matches, both rows keep the normal color.
        if (Const.UUID.UUID_WRITE2.equals(Const.WRITE_UUID)) {
            mFee1Tv.setTextColor(0xFF30B5D9);
            mFee2Tv.setTextColor(0xFF333333);
        } else if (Const.UUID.UUID_WRITE.equals(Const.WRITE_UUID)) {
            mFee1Tv.setTextColor(0xFF333333);
            mFee2Tv.setTextColor(0xFF30B5D9);
        } else {
            mFee1Tv.setTextColor(0xFF333333);
            mFee2Tv.setTextColor(0xFF333333);
        }
        super.show();
    }


    public interface OnUUidChoiceCallback {
        void onUUidChoice(String uuid);
    }

}
