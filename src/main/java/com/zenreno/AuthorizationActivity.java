/*
 * Gates access behind a passcode. auth() returns an Observable that emits true at once when the
 * application-wide auth flag is already set. Otherwise it opens this screen for a result and emits
 * whatever the flag holds once the screen returns. The screen compares the typed text with the PW
 * constant. On a match it sets that shared flag, refreshes its status label and finishes, so the
 * waiting Observable reads the updated flag.
 */
package com.zenreno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenreno.application.BmsApplication;
import com.zenreno.mvp.BmsBaseActivity;
import com.zenreno.util.avoid.AvoidOnResult;
import com.zenreno.util.statusbar.BmsStatusBarUtil;

import io.reactivex.Observable;

public class AuthorizationActivity extends BmsBaseActivity {

    private static final String PW = "123456";

    EditText mEdit;
    TextView mResult;

    public static Intent getIntent(Context context) {
        return new Intent(context, AuthorizationActivity.class);
    }

    /**
     * Each branch emits one value and then completes. The context is cast to Activity for
     * AvoidOnResult, so it must be one. The result callback ignores requestCode, resultCode and
     * data and reads the flag itself.
     */
    public static Observable<Boolean> auth(Context context) {
        if (BmsApplication.getInstance().isAuth()) {
            return Observable.create(emitter -> {
                emitter.onNext(true);
                emitter.onComplete();
            });
        }
        return Observable.create(emitter -> new AvoidOnResult((Activity) context).startForResult(
                getIntent(context),
                (requestCode, resultCode, data) -> {
                    emitter.onNext(BmsApplication.getInstance().isAuth());
                    emitter.onComplete();
                }
        ));
    }

    @Override
    protected void setStatusBar() {
        BmsStatusBarUtil.setStatusBar(this, 2, Color.parseColor("#FF2A2831"),
                112, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);

        mEdit = findViewById(R.id.eidt_view);
        mResult = findViewById(R.id.result);

        View btn = findViewById(R.id.btn);
        btn.setOnClickListener(view -> auth());

        setResultData();
    }

    /**
     * Called from onCreate and again after a match, so the label always reflects the current value
     * of the shared flag.
     */
    private void setResultData() {
        if (BmsApplication.getInstance().isAuth()) {
            mResult.setText(R.string.author_result_yes);
            mResult.setTextColor(0xFF37EAEC);
        } else {
            mResult.setText(R.string.author_result_no);
            mResult.setTextColor(0xFFFF0000);
        }
    }

    private void auth() {
        String pw = mEdit.getText().toString();
        if (TextUtils.isEmpty(pw)) {
            Toast.makeText(AuthorizationActivity.this, getString(R.string.author_result_empty), Toast.LENGTH_SHORT).show();
        } else {
            if (PW.equals(pw)) {
                // auth success.
                BmsApplication.getInstance().setAuth(true);
                setResultData();
                // The result carries an empty Intent because auth() reads the flag rather than the
                // returned data.
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                Toast.makeText(AuthorizationActivity.this, getString(R.string.author_result_no_desc), Toast.LENGTH_SHORT).show();
            }
        }
    }



}
