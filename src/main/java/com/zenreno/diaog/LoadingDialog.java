/*
 * Shows a non-cancelable, centered loading dialog with a message, shared through one static
 * instance. build returns the stored instance while it is showing and otherwise creates a new one
 * for the given context. show updates the text and displays the dialog only if it is hidden. The
 * static dis dismisses the shared instance and clears it, so the next build starts fresh.
 */
package com.zenreno.diaog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.zenreno.R;
import com.zenreno.view.LoadingView;

public class LoadingDialog extends Dialog{

    private static LoadingDialog mDialog = null;
    private Context mContext = null;
    LoadingView mLoadingView;
    TextView mLoadingTv;

    public LoadingDialog(Context context) {
        super(context, R.style.BaseDialogTheme_CenterDialog);
        this.mContext = context;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.dialog_loading);
        mLoadingView = findViewById(R.id.loading_icon);
        mLoadingTv = findViewById(R.id.loading_text);
    }

    /**
     * A new dialog is made whenever the stored one is absent or hidden, so a hidden instance is
     * never reused and the reference to the older dialog is replaced.
     */
    public static LoadingDialog build(Context context) {
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = new LoadingDialog(context);
        }
        return mDialog;
    }

    public LoadingDialog show(String msg) {
        try {
            mLoadingTv.setText(msg);
            setCancelable(false);
            if (!isShowing()) {
                show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public LoadingDialog show(String msg, DialogInterface.OnCancelListener cancelListener) {
        try {
            mLoadingTv.setText(msg);
            setCancelable(false);
            // The cancel listener is attached only on the first show; calling this again while the
            // dialog is visible changes the text but keeps the earlier listener.
            if (!isShowing()) {
                setOnCancelListener(cancelListener);
                show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void dis() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
