package com.zenreno.mvp;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of every screen: sets the status bar before the content, and disposes the streams it holds
 * when destroyed.
 */
public class BmsBaseActivity extends AppCompatActivity {

    private CompositeDisposable mCompositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs inside super.onCreate's caller, so the style is set before a subclass sets its
        // content view.
        setStatusBar();
    }

    /**
     * Subclasses pick their status bar style here; the default leaves the theme's.
     */
    protected void setStatusBar() {
    }

    public Activity getActivity() {
        return this;
    }

    public CompositeDisposable getCompositeDisposable() {
        // The container is created on first use, so screens that hold no streams never allocate
        // one.
        if (mCompositeDisposable == null) mCompositeDisposable = new CompositeDisposable();
        return mCompositeDisposable;
    }

    public boolean isActivityValid() {
        return !isFinishing() && !isDestroyed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops every stream still held, so none calls back into the destroyed screen.
        if (mCompositeDisposable != null) mCompositeDisposable.dispose();
        mCompositeDisposable = null;
    }
}
