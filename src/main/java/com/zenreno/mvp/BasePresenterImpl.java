package com.zenreno.mvp;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds the view and the presenter's streams; it observes the view's lifecycle, so the presenter
 * is released when the view is destroyed.
 */
public abstract class BasePresenterImpl<V extends BaseView> implements BasePresenter, LifecycleView {

    private V mView;

    private CompositeDisposable mCompositeDisposable;

    public BasePresenterImpl(V view) {
        mView = view;
        // Only lifecycle-owning views are released on destroy. Any other view must call release
        // itself.
        if (view instanceof LifecycleOwner) {
            ((LifecycleOwner) view).getLifecycle().addObserver(this);
        }
    }

    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        return mView != null && mView.isMvpValid();
    }

    /**
     * The view's activity: the view itself, or the activity a fragment view is attached to.
     */
    public Activity getActivity() {
        if (mView instanceof Fragment) {
            return ((Fragment) mView).getActivity();
        }
        if (mView instanceof Activity) {
            return (Activity) mView;
        }
        // Null for a view that is neither, and for a fragment that is not attached.
        return null;
    }

    public CompositeDisposable getCompositeDisposable() {
        // Made on first use, so a call after release gets a fresh one.
        if (mCompositeDisposable == null) mCompositeDisposable = new CompositeDisposable();
        return mCompositeDisposable;
    }

    @Override
    public void release() {
        if (mCompositeDisposable != null) mCompositeDisposable.dispose();
        // Nulled because a disposed CompositeDisposable disposes anything added to it at once.
        mCompositeDisposable = null;
        // With the view dropped, isViewAttached returns false from now on.
        mView = null;
    }

    @Override
    public void onLifeStart() {
    }

    @Override
    public void onLifeResume() {
    }

    @Override
    public void onLifePause() {
    }

    @Override
    public void onLifeStop() {
    }

    @Override
    public void onLifeDestroy() {
        release();
    }
}
