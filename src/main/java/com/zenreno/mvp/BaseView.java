/*
 * Lists what a presenter-driven screen must offer. It takes its presenter, supplies ViewModels,
 * and reports its lifecycle state and validity. It also starts activities and shows toasts.
 */
package com.zenreno.mvp;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModel;

public interface BaseView<P extends BasePresenter> {

    void setPresenter(P presenter);

    /**
     * 从ViewModelStoreOwner中获取ViewModel
     */
    ViewModel getViewModel(Class viewModelClass);

    /**
     * Lets a presenter check how far the screen's lifecycle has progressed before it touches the
     * view.
     */
    Lifecycle.State getCurrentLifeState();

    boolean isMvpValid();

    void startActivity(Intent intent);

    @Deprecated
    void startActivityForResult(Intent intent, int requestCode);

    /**
     * 弹出Toast(short)
     */
    void toast(String message);

    /**
     * 弹出Toast
     * @param duration Toast.LENGTH_LONG,Toast.LENGTH_SHORT
     */
    void toast(String message, int duration);
}
