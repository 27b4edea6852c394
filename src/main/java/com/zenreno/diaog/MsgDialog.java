/*
 * Builds a centered message dialog with an optional title, a scrollable message, a confirm button
 * and an optional cancel button. The setters only store strings or style views, and they return
 * the dialog for chaining. The stored strings reach the views only inside show, so they must be
 * set before show is called. Either button dismisses the dialog first and then reports ok or
 * cancel to the listener, if one is set.
 */
package com.zenreno.diaog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenreno.R;
import com.zenreno.util.Helper;
import com.zenreno.util.PixelUtil;

public class MsgDialog extends Dialog implements View.OnClickListener {
    private String mTitle;
    private TextView mTitleTv;
    private FrameLayout mMsgLayout;
    private TextView mMsgTv;
    private String mMsg;
    private View mButtonDivider;
    private String mOk;
    private TextView mOkTv;
    private String mCancel;
    private TextView mCancelTv;
    /**
     * Holds 20dp converted to pixels, computed once in the constructor. It is reused for the
     * message's side and bottom padding, and for its top padding when there is no title.
     */
    private int m20Dp;

    private BtnClickListener mListener;

    public MsgDialog(Context context) {
        super(context, R.style.BaseDialogTheme_CenterDialog);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setContentView(R.layout.dialog_msg);
        mTitleTv = findViewById(R.id.title);
        mMsgLayout = findViewById(R.id.msg_layout);
        mMsgTv = findViewById(R.id.msg);
        mButtonDivider = findViewById(R.id.line2);
        mOkTv = findViewById(R.id.confirm);
        mCancelTv = findViewById(R.id.cancel);
        m20Dp = PixelUtil.dp2px(getContext(), 20);
        mOkTv.setOnClickListener(this);
        mCancelTv.setOnClickListener(this);
        mMsgTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Caps the message height at 70% of the screen, and the scrolling movement method lets
        // longer text scroll inside the view. For example, on a 2000 px tall screen the cap is
        // 1400 px.
        mMsgTv.setMaxHeight((int) (PixelUtil.getScreenHeight(getContext()) * 0.7));
    }

    @Override
    public void onClick(View v) {
        // Dismiss runs before the listener is called, so the dialog closes even when no listener
        // is set or the listener throws.
        switch (v.getId()) {
            case R.id.confirm:
                dismiss();
                if (mListener != null) {
                    mListener.ok();
                }
                break;
            case R.id.cancel:
                dismiss();
                if (mListener != null) {
                    mListener.cancel();
                }
                break;
        }
    }

    public TextView getMsgView() {
        return mMsgTv;
    }

    public TextView getTitleView() {
        return mTitleTv;
    }

    public MsgDialog setMsgGravity(int gravity) {
        mMsgTv.setGravity(gravity);
        return this;
    }

    public MsgDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public MsgDialog setMsg(String msg) {
        mMsg = msg;
        return this;
    }

    public MsgDialog setOk(String ok) {
        mOk = ok;
        return this;
    }

    public MsgDialog setOkSize(int size) {
        mOkTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        return this;
    }

    public MsgDialog setCancel(String cancel) {
        mCancel = cancel;
        return this;
    }

    public MsgDialog setCancelSize(int size) {
        mCancelTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        return this;
    }

    public MsgDialog setContent(String title, String msg, String cancel, String ok) {
        mTitle = title;
        mMsg = msg;
        mCancel = cancel;
        mOk = ok;
        return this;
    }

    public MsgDialog setBtnClickListener(BtnClickListener listener) {
        mListener = listener;
        return this;
    }


    /**
     * Replaces any listener set earlier through setBtnClickListener before displaying the dialog.
     */
    public MsgDialog show(BtnClickListener listener) {
        mListener = listener;
        show();
        return this;
    }

    @Override
    public void show() {
        // With no title, the message gets the full 20dp top padding; with a title it drops to
        // 10dp, which shrinks the gap below the title.
        if (TextUtils.isEmpty(mTitle)) {
            mTitleTv.setVisibility(View.GONE);
            resetMsgLayoutParam(m20Dp);
        } else {
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(mTitle);
            resetMsgLayoutParam(PixelUtil.dp2px(getContext(), 10));
        }

        mMsgTv.setText(Helper.getSafeString(mMsg));

        // An empty cancel text hides both the cancel button and the divider between the buttons,
        // leaving only the confirm button.
        if (TextUtils.isEmpty(mCancel)) {
            mCancelTv.setVisibility(View.GONE);
            mButtonDivider.setVisibility(View.GONE);
        } else {
            mCancelTv.setVisibility(View.VISIBLE);
            mButtonDivider.setVisibility(View.VISIBLE);
            mCancelTv.setText(mCancel);
        }

        // The message and confirm text go through Helper.getSafeString, because their fields stay
        // null unless a setter filled them.
        mOkTv.setText(Helper.getSafeString(mOk));
        super.show();
    }

    private void resetMsgLayoutParam(int topPadding) {
        mMsgLayout.setPadding(m20Dp, topPadding, m20Dp, m20Dp);
    }


    public interface BtnClickListener {
        void ok();

        void cancel();
    }

    /**
     * Gives empty bodies for both callbacks, so a caller can override only the one it needs.
     */
    public static class BtnClickCallBack implements BtnClickListener {

        @Override
        public void ok() {

        }

        @Override
        public void cancel() {

        }
    }
}
